/*
 * Sends one call action, fixed at construction, for the call id given as the first execute
 * argument, and logs the response. When the task was built with a callback, it posts that callback
 * to the given handler after the request has finished or failed.
 */
package com.sollazo.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.sollazo.utils.RequestUtils;

import okhttp3.Response;

public class SendCallAction extends AsyncTask<String, Void, Void> {
    private static final String TAG = "SendCallAction";

    private Runnable mCallback;
    private Handler mHandler;
    private RequestUtils.CallAction mAction;
    private RequestUtils mRequestUtils;

    public SendCallAction(RequestUtils requestUtils, RequestUtils.CallAction action) {
        mAction = action;
        mRequestUtils = requestUtils;
    }

    /**
     * If a callback is given, the handler must be non-null, because it is posted to without a
     * check.
     */
    public SendCallAction(RequestUtils requestUtils, RequestUtils.CallAction action, Runnable callback, Handler handler) {
        mAction = action;
        mRequestUtils = requestUtils;
        mCallback = callback;
        mHandler = handler;
    }

    @Override
    protected Void doInBackground(String... strings) {
        String callId = strings[0];

        try {
            Response response = mRequestUtils.sendCallAction(callId, mAction);
            Log.d(TAG, String.format("Send call action %s, result - %s", mAction, response.message()));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // This runs even when the request threw, so the callback signals completion, not success,
        // and it runs on the handler's thread.
        if (mCallback != null) {
            mHandler.post(mCallback);
        }

        return null;
    }
}
