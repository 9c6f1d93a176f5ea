package com.sollazo.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

public class CallNotificationIntentService extends IntentService {
    public static final String ACTION_PICK_UP = "pick_up";
    public static final String ACTION_DECLINE_CALL = "decline_call";

    public static final String ACTION_OPEN_CALLER = "open_caller";

    private static final String TAG = CallNotificationIntentService.class.getSimpleName();

    public CallNotificationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        switch (intent.getAction()) {
            case ACTION_PICK_UP:
                handlePickUp(intent);
                break;
            case ACTION_DECLINE_CALL:
                handleDeclineCall();
                break;
            case ACTION_OPEN_CALLER:
                handleOpenCaller(intent);
                break;
        }
    }

    private void handlePickUp(Intent intent) {
        Intent callScreenIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (callScreenIntent != null) {
            startActivity(callScreenIntent.putExtra(ACTION_PICK_UP, true));

            Intent service = new Intent(getApplicationContext(), IncomingCallService.class);
            service.setAction(IncomingCallService.ACTION_HIDE_NOTIFICATION);
            startService(service);
        }
    }

    private void handleOpenCaller(Intent intent) {
        Intent callerIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (callerIntent != null) {
            startActivity(callerIntent);
        }
        if (callerIntent != null && callerIntent.hasExtra("call")) {
            Intent broadcast = new Intent();
            broadcast.setAction("com.mts.smartintercom.event.incoming_call");
            broadcast.setPackage(getPackageName());
            broadcast.putExtra("data", callerIntent.getStringExtra("call"));
            getApplication().sendBroadcast(broadcast);
        }
    }

    private void handleDeclineCall() {
        Intent intent = new Intent(getApplicationContext(), IncomingCallService.class);
        intent.setAction(IncomingCallService.ACTION_DECLINE_CALL);
        startService(intent);
    }

    public static Intent createPickUpIntent(Context context, Intent callScreenIntent) {
        Intent intent = new Intent(context, CallNotificationIntentService.class);
        intent.setAction(ACTION_PICK_UP);
        intent.putExtra(Intent.EXTRA_INTENT, callScreenIntent);
        return intent;
    }

    public static Intent createDeclineIntent(Context context) {
        Intent intent = new Intent(context, CallNotificationIntentService.class);
        intent.setAction(ACTION_DECLINE_CALL);
        return intent;
    }
}
