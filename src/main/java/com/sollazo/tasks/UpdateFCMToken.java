package com.sollazo.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.sollazo.utils.RequestUtils;

import okhttp3.Response;

import org.json.JSONObject;

public class UpdateFCMToken extends AsyncTask<String, Void, Void> {
    private static final String TAG = "UpdateFCMToken";

    private RequestUtils mRequestUtils;

    public UpdateFCMToken(RequestUtils requestUtils) {
        mRequestUtils = requestUtils;
    }

    /**
     * Expects two parameters: index 0 is the user id and index 1 the token. A shorter array throws
     * inside the try and is only logged.
     */
    @Override
    protected Void doInBackground(String... strings) {
        try {
            JSONObject body = new JSONObject();
            body.put("fcm_token", strings[1]);

            String userId = strings[0];
            Response response = mRequestUtils.userUpdate(userId, body);
            Log.d(TAG, "Response: " + response.message());
        } catch (Exception exception) {
            Log.d(TAG, "error on request: " + exception.getMessage());
        }

        return null;
    }
}
