/*
 * Runs as a started service that waits for a verification SMS through the SMS Retriever API and
 * forwards its text to JavaScript as a "com.sollazo.sms_received" event. onCreate registers an
 * inner receiver for retriever broadcasts, limited to senders holding
 * SmsRetriever.SEND_PERMISSION. A verify action starts the retriever and, once it starts, arms a
 * five-minute timeout. The service stops itself on retriever failure, on either timeout, or on a
 * cancel action. onDestroy unregisters the receiver, drops its pending timeout and clears the
 * static running flag. Callers use the static start and stop helpers, which set the action on the
 * intent.
 */
package com.sollazo.sms;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.sollazo.utils.ReactHelper;

public class CodeVerifierService extends Service {
    private static final String TAG = "CodeVerifierService";
    private static final String EVENT_NAME = "com.sollazo.sms_received";

    private static final String ACTION_VERIFY = "com.sollazo.code_verify.action.verify";
    private static final String ACTION_VERIFY_MESSAGE = "com.sollazo.code_verify.action.verify_message";
    private static final String ACTION_CANCEL = "com.sollazo.code_verify.action.cancel";

    /**
     * 5 * 60 * 1000 = 300000 ms, i.e. five minutes, used as the delay of the local timeout armed
     * after the retriever starts.
     */
    public static final int MAX_TIMEOUT = 5 * 60 * 1000;
    /**
     * This flag is static so stopActionVerify can read it without an instance; it is set in
     * startVerify and cleared in onDestroy.
     */
    private static boolean isRunning;

    private SmsRetrieverClient mSmsRetrieverClient;
    private SmsBroadcastReceiver mSmsReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        if (mSmsReceiver == null) {
            mSmsReceiver = new SmsBroadcastReceiver();
        }
        mSmsRetrieverClient = SmsRetriever.getClient(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Registration on the application context is paired with the unregister call in onDestroy;
        // the permission argument means only broadcasts from a sender holding SEND_PERMISSION are
        // delivered.
        getApplicationContext().registerReceiver(mSmsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSmsReceiver != null) {
            getApplicationContext().unregisterReceiver(mSmsReceiver);
            // The pending timeout is removed so that doTimeout cannot call stopSelf after the
            // service has already been destroyed.
            mSmsReceiver.cancelTimeout();
            mSmsReceiver = null;
        }
        isRunning = false;
    }

    public static void startActionVerify(Context context) {
        Intent intent = new Intent(context, CodeVerifierService.class);
        intent.setAction(ACTION_VERIFY);
        context.startService(intent);
    }

    public static void stopActionVerify(Context context) {
        // The cancel intent is sent only while a wait is active, because startService would
        // otherwise create the service, registering a receiver, just to stop it.
        if (isRunning) {
            Intent intent = new Intent(context, CodeVerifierService.class);
            intent.setAction(ACTION_CANCEL);
            context.startService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String action = intent.getAction();
        // Only the verify and cancel actions do anything; any other action just returns
        // START_NOT_STICKY, so the system does not recreate the service after killing it.
        switch (action) {
            case ACTION_VERIFY:
                startVerify();
                break;
            case ACTION_CANCEL:
                stopSelf();
                break;
        }
        return START_NOT_STICKY;
    }

    private void startVerify() {
        isRunning = true;
        // The timeout is armed only after the retriever has started. The null check covers a
        // success callback that arrives after onDestroy has cleared the receiver.
        Task<Void> smsFlowTask = mSmsRetrieverClient.startSmsRetriever();
        smsFlowTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                if (mSmsReceiver != null) {
                    mSmsReceiver.setTimeout();
                }
            }
        });
        smsFlowTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                stopSelf();
            }
        });
    }

    /**
     * The whole SMS text is passed on as {message: text}; no code is extracted here.
     */
    private void verifyMessage(String receivedMsg) {
        WritableMap param = new WritableNativeMap();
        param.putString("message", receivedMsg);
        ReactHelper.getInstance().sendEvent(EVENT_NAME, param);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is used only through startService.
        return null;
    }

    private class SmsBroadcastReceiver extends BroadcastReceiver {
        /**
         * The Handler binds to the looper of the creating thread, which is the main thread for a
         * receiver built in Service.onCreate, so the timeout runs there.
         */
        Handler handler = new Handler();
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                doTimeout();
            }
        };

        /**
         * Each call posts another delayed run, and cancelTimeout removes every pending post of
         * this runnable.
         */
        public void setTimeout() {
            handler.postDelayed(timeoutRunnable, MAX_TIMEOUT);
        }

        public void cancelTimeout() {
            handler.removeCallbacks(timeoutRunnable);
        }

        private void doTimeout() {
            Log.d(TAG, "Waiting for sms timed out.");
            stopSelf();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                return;
            }
            // Any retriever broadcast cancels the local timeout first, so only the status handling
            // below decides whether the service stops.
            cancelTimeout();

            final Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            // On SUCCESS the text is forwarded and the service keeps running until a cancel
            // arrives. A retriever TIMEOUT stops the service, and any other status code leaves it
            // running with no local timeout pending.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String sms = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    if (sms != null) {
                        verifyMessage(sms);
                    }
                    break;
                case CommonStatusCodes.TIMEOUT:
                    doTimeout();
                    break;
            }
        }
    }
}
