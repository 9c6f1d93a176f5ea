// Stand-in for Google Play services' com.google.android.gms.auth.api.phone.SmsRetrieverClient.
// startSmsRetriever starts the wait for an SMS; with no Play services to refuse, it always
// succeeds. The starts are counted where a run can read them, so a run knows when to send the
// SMS_RETRIEVED broadcast (see SmsRetriever).
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    private static int startCount;

    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        synchronized (SmsRetrieverClient.class) {
            startCount++;
        }
        return Tasks.forResult(null);
    }

    public static synchronized int getStartCount() {
        return startCount;
    }
}
