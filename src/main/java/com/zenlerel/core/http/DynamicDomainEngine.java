/*
 * Moves request-result recording off the caller's thread. recordRequestResult packs the two
 * domains into a message, uses the status code as the message's what, and posts it to a dedicated
 * HandlerThread. That thread's callback then hands the values to the warehouse held by
 * AliveDomainManager, handling messages one at a time in posting order.
 */
package com.zenlerel.core.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zenlerel.core.utils.DebugLog;

public final class DynamicDomainEngine {

    private HandlerThread mHandlerThread = null;

    private Handler mHandler = null;

    DynamicDomainEngine() {
        mHandlerThread = new HandlerThread(DynamicDomainEngine.class.getName());
        mHandlerThread.start();
        // The looper exists only after start(), so the thread must be started before the handler
        // is bound to it.
        mHandler = new Handler(mHandlerThread.getLooper(), mCallback);
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The warehouse is checked when the message is handled, not when it is posted, so
            // results that arrive while no warehouse is set are dropped.
            if (AliveDomainManager.mDomainWarehouse != null) {
                try {
                    ParamsHold params = (ParamsHold) msg.obj;

                    DebugLog.d("record Request Result 2 statusCode :?; domain :?; actualDomain :?;", msg.what, params.domain, params.actualDomain);

                    AliveDomainManager.mDomainWarehouse.recordRequestResult(msg.what, params.domain, params.actualDomain);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return true;
        }
    };

    class ParamsHold {
        String domain;
        String actualDomain;

        public ParamsHold(String originalDomain, String currentDomain) {
            this.domain = originalDomain;
            this.actualDomain = currentDomain;
        }
    }


    protected void recordRequestResult(int statusCode, String originalDomain, String currentDomain) {
        DebugLog.d("record Request Result 1 statusCode :?; domain :?; actualDomain :?;", statusCode, originalDomain, currentDomain);
        mHandler.sendMessage(mHandler.obtainMessage(statusCode, new ParamsHold(originalDomain, currentDomain)));
    }
}
