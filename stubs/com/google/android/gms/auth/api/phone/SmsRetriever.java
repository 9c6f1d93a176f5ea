// Stand-in for Google Play services' com.google.android.gms.auth.api.phone.SmsRetriever (waits for
// the app's verification SMS and hands it over by broadcast). Play services isn't here: a run plays
// the SMS's arrival by sending the broadcast Play services would send, an Intent with
// SMS_RETRIEVED_ACTION and the extras EXTRA_STATUS (a Status) and EXTRA_SMS_MESSAGE (the text).
// The sender must hold SEND_PERMISSION, as Play services does (under Robolectric, grant it to the
// application before sending).
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
