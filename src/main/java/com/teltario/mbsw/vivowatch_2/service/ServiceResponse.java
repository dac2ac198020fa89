/*
 * Pairs a request id with the caller's listener, so that the controller can report the outcome of
 * a request as a Result plus an optional payload object. The controller may replace the id given
 * at construction with its own through setRequestId.
 */
package com.teltario.mbsw.vivowatch_2.service;

public class ServiceResponse {

    /**
     * ServiceController sends OK, FAILURE and EXCEPTION. The object passed with them is a device
     * list, null, a message string or the thrown exception.
     */
    public static enum Result {
        OK,
        FAILURE,
        EXCEPTION,
        DUPLICATED
    }

    private int mRequestId;
    private OnResponseListener mOnResponseListener;

    public ServiceResponse(int requestId, OnResponseListener onResponseListener) {
        mRequestId = requestId;
        mOnResponseListener = onResponseListener;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    public OnResponseListener getOnResponseListener() {
        return mOnResponseListener;
    }

    public void setOnResponseListener(OnResponseListener onResponseListener) {
        mOnResponseListener = onResponseListener;
    }

    public boolean hasOnResponseListener() {
        return mOnResponseListener != null;
    }

    /**
     * Returns whether a listener ran; with no listener the result is dropped without notice.
     */
    public boolean callOnResponseListener(Result result, Object object) {
        boolean hasListener = false;
        if (mOnResponseListener != null) {
            mOnResponseListener.onResponse(result, object);
            hasListener = true;
        }
        return hasListener;
    }

    /**
     * Interface definition for callbacks to be invoked when an app calls response.
     */
    public interface OnResponseListener {

        void onResponse(Result result, Object object);

    }
}
