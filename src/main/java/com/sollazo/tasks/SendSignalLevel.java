/*
 * Reports the signal level "high" for the call id given as the first execute argument, off the
 * main thread. The response message or the error message is logged under the call log tag.
 */
package com.sollazo.tasks;

import android.os.AsyncTask;

import com.sollazo.LogTag;
import com.sollazo.Logger;
import com.sollazo.utils.RequestUtils;

import okhttp3.Response;

public class SendSignalLevel extends AsyncTask<String, Void, Void> {
    private static final String TAG = "SendSignalLevel";
    
    private RequestUtils mRequestUtils;

    public SendSignalLevel(RequestUtils requestUtils) {
        mRequestUtils = requestUtils;
    }

    @Override
    protected Void doInBackground(String... strings) {
        String callId = strings[0];

        try {
            // The level is always "high" here, and the level is passed before the call id.
            Response response = mRequestUtils.sendSignalLevel("high", callId);
            Logger.INSTANCE.i(LogTag.CALL, "SendSignalLevel response: " + response.message());
        } catch (Exception exception) {
            // Errors are only logged at info level, never rethrown, so callers cannot tell a
            // failed report from a sent one.
            Logger.INSTANCE.i(LogTag.CALL, "SendSignalLevel error on request: " + exception.getMessage());
        }

        return null;
    }
}
