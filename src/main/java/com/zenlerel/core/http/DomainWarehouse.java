/*
 * Base for a policy that maps a requested domain to another one and records request outcomes.
 * buildWarehouse passes the instance to AliveDomainManager, and processRequestResult forwards
 * status codes to a non-null DomainCounter.
 */
package com.zenlerel.core.http;

public abstract class DomainWarehouse {

    protected void buildWarehouse() {
        AliveDomainManager.setDomainWarehouse(this);
    }

    protected abstract String exchangeDomain(String originalDomain);

    protected abstract void recordRequestResult(int statusCode, String originalDomain, String currentDomain);

    protected void processRequestResult(int statusCode, DomainCounter counter, String msg) {
        if (counter != null) {
            counter.processStateCode(statusCode, msg);
        }
    }

}
