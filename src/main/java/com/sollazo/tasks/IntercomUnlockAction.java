/*
 * Unlocks an intercom off the main thread: the first execute argument is the intercom id, which
 * goes to RequestUtils.unlockIntercom, and the response message is logged.
 */
package com.sollazo.tasks;

import android.os.AsyncTask;

import com.sollazo.utils.RequestUtils;

import okhttp3.Response;

import timber.log.Timber;

public class IntercomUnlockAction extends AsyncTask<String, Void, Void> {
    private static final String TAG = "IntercomUnlockAction";

    private final RequestUtils mRequestUtils;

    public IntercomUnlockAction(RequestUtils requestUtils) {
        mRequestUtils = requestUtils;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // Only the first argument is read, and an empty argument array throws here, outside the
        // try block.
        String intercomId = strings[0];

        // Any request failure, including a null response, is caught and only its stack trace is
        // printed.
        try {
            Response response = mRequestUtils.unlockIntercom(intercomId);
            Timber.tag(TAG).d("Response: %s", response.message());
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }
}
