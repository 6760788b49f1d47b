/*
 * Wraps one query on a BaseRequest so it can run as a task, and keeps the request, the callback,
 * the bean class, the parameters and a method code until doInBackground runs. The constructors all
 * store the same five values, and the shorter ones fill in null parameters and method 0.
 * doInBackground checks these values, then picks a startQuery overload from the callback's runtime
 * type and whether the method is 0.
 */
package com.zenlerel.core.poller;

import com.zenlerel.core.http.BaseBean;
import com.zenlerel.core.http.BaseRequest;
import com.zenlerel.core.http.QueryResult;

import java.util.Map;

/**
 * RequestProxyTask class
 */
public class RequestProxyTask <E extends BaseBean> extends AsyncTask {

    private BaseRequest<E> mRequest;

    private Map<String, String> mParams;

    private Class<E> mClass;

    /**
     * Holds either a QueryResultCallBack or a QueryArrayResultCallBack; doInBackground tells them
     * apart with instanceof.
     */
    private QueryResult mCall;

    /**
     * A value of 0 selects the startQuery overloads that take no method; any other value is passed
     * on to startQuery(method, ...).
     */
    private int method = 0;

    public RequestProxyTask(BaseRequest<E> mRequest, int method,
            BaseRequest.QueryArrayResultCallBack<E> mCall, Class<E> mClass, Map<String, String> mParams) {
        this.mRequest = mRequest;
        this.method = method;
        this.mCall = mCall;
        this.mClass = mClass;
        this.mParams = mParams;
    }

    public RequestProxyTask(BaseRequest<E> mRequest, int method,
            BaseRequest.QueryResultCallBack<E> mCall, Class<E> mClass, Map<String, String> mParams) {
        this.mRequest = mRequest;
        this.method = method;
        this.mCall = mCall;
        this.mClass = mClass;
        this.mParams = mParams;
    }

    public RequestProxyTask(BaseRequest<E> mRequest, BaseRequest.QueryResultCallBack<E> mCall,
            Class<E> mClass) {
        this(mRequest, mCall, mClass, null);
    }

    public RequestProxyTask(BaseRequest<E> mRequest, BaseRequest.QueryResultCallBack<E> mCall,
            Class<E> mClass, Map<String, String> mParams) {
        this(mRequest, 0, mCall, mClass, mParams);
    }

    public RequestProxyTask(BaseRequest<E> mRequest,
            BaseRequest.QueryArrayResultCallBack<E> mCall, Class<E> mClass) {
        this(mRequest, mCall, mClass, null);
    }

    public RequestProxyTask(BaseRequest<E> mRequest,
            BaseRequest.QueryArrayResultCallBack<E> mCall, Class<E> mClass,
            Map<String, String> mParams) {
        this(mRequest, 0, mCall, mClass, mParams);
    }

    @Override
    protected void doInBackground() {
        // The bean class is needed only when there is a callback to fill; a null callback matches
        // neither instanceof branch below, so no query starts.
        if (mRequest == null) {
            throw new IllegalArgumentException("requestProxyTask error! request is null ");
        }
        if (mCall != null && mClass == null) {
            throw new IllegalArgumentException("requestProxyTask error! beanClass is null ");
        }

        // For example, method 0 with null params calls startQuery(call, mClass), and method 0 with
        // a map calls startQuery(call, mClass, mParams).
        if (method == 0) {
            if (mCall instanceof BaseRequest.QueryResultCallBack) {
                BaseRequest.QueryResultCallBack<E> call = (BaseRequest.QueryResultCallBack<E>) mCall;
                if (mParams == null) {
                    mRequest.startQuery(call, mClass);
                } else {
                    mRequest.startQuery(call, mClass, mParams);
                }
            } else if (mCall instanceof BaseRequest.QueryArrayResultCallBack) {
                BaseRequest.QueryArrayResultCallBack<E> call = (BaseRequest.QueryArrayResultCallBack<E>) mCall;
                if (mParams == null) {
                    mRequest.startQuery(call, mClass);
                } else {
                    mRequest.startQuery(call, mClass, mParams);
                }
            }
        } else {
            if (mCall instanceof BaseRequest.QueryResultCallBack) {
                BaseRequest.QueryResultCallBack<E> call = (BaseRequest.QueryResultCallBack<E>) mCall;
                // In this branch the parameters go through setParams rather than an argument, and
                // the call happens even when mParams is null.
                mRequest.setParams(mParams);
                mRequest.startQuery(method, call, mClass);
            } else if (mCall instanceof BaseRequest.QueryArrayResultCallBack) {
                BaseRequest.QueryArrayResultCallBack<E> call = (BaseRequest.QueryArrayResultCallBack<E>) mCall;
                mRequest.setParams(mParams);
                mRequest.startQuery(method, call, mClass);
            }
        }
    }
}
