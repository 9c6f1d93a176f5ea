package com.sollazo.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.pellano.ReactNativePjSip.PjSipService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollazo.LogTag;
import com.sollazo.Logger;
import com.sollazo.PjSipStateBroadcastReceiver;
import com.sollazo.R;
import com.sollazo.SmartRingtone;
import com.sollazo.dto.AccountSettings;
import com.sollazo.dto.Call;
import com.sollazo.dto.Caller;
import com.sollazo.modules.analytic.Constants;
import com.sollazo.modules.analytic.MtsAnalytics;
import com.sollazo.modules.analytic.event.SelectContentEvent;
import com.sollazo.notification.IncomingCallNotification;
import com.sollazo.tasks.SendSignalLevel;
import com.sollazo.ui.call.CallScreenActivity;
import com.sollazo.utils.RequestUtils;
import com.sollazo.utils.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class IncomingCallService extends Service {
    public static final String ACTION_START = "start_stack";
    public static final String ACTION_STOP = "stop_stack";
    public static final String ACTION_STOP_RINGTONE = "pjsip.stop_ringtone";
    public static final String ACTION_IGNORE_CALL = "pjsip.ignore_call";
    public static final String ACTION_NO_INTERNET = "pjsip.no_internet";
    public static final String ACTION_DECLINE_CALL = "pjsip.decline_call";
    public static final String ACTION_HIDE_NOTIFICATION = "pjsip.hide_notification";

    public static final String ACTION_ANSWER = "pjsip.action_answer";

    public static final String EVENT_INCOMING_CALL = "pjsip.incoming_call";
    public static final String EVENT_CALL_CHANGED = "pjsip.call_changed";
    public static final String EVENT_CALL_TERMINATED = "pjsip.call_terminated";
    public static final String EVENT_REGISTRATION_CHANGED = "pjsip.registration_changed";
    public static final String MARK_AS_DECLINED = "pjsip.mark_as_declined";

    public static final String ACTION_SIP_STARTED = "pjsip.started";

    public static boolean isStarted = false;
    public static boolean isIncomingCall = false;

    private static final String TAG = IncomingCallService.class.getSimpleName();
    private static final int WL_TIMEOUT = 10 * 1000;
    private static final int TIME_WAIT_CALL = 5000;

    private final LocalBinder mBinder = new IncomingCallService.LocalBinder();
    private PjSipStateBroadcastReceiver mPjSipStateBroadcastReceiver = new PjSipStateBroadcastReceiver();
    private Callbacks mCallbacks;
    private PowerManager.WakeLock mWakeLock;
    private CountDownTimer mDownTimer;
    private SmartRingtone mSmartRingtone;
    private IncomingCallNotification mCallNotification;
    private AudioManager mAudioManager;
    private int mStreamVolume;
    private Call mActiveCall;
    private Caller mCallerInfo;
    private boolean isConfirmed = false;

    private boolean isAnswered = false;
    private boolean isDeclined = false;
    private boolean isIgnored = false;

    private boolean pjSipIsStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mPjSipStateBroadcastReceiver,
                mPjSipStateBroadcastReceiver.getFilter());
        mSmartRingtone = new SmartRingtone(getApplicationContext());
        mCallNotification = new IncomingCallNotification(getApplicationContext());

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire(WL_TIMEOUT);
        }
        mDownTimer = new CountDownTimer(TIME_WAIT_CALL, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                stopService();
            }
        };
        mDownTimer.start();
        isStarted = true;
    }

    public static Intent createStopIntent(Context context) {
        Intent intent = new Intent(context, IncomingCallService.class);
        intent.setAction(ACTION_STOP);
        return intent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDownTimer.cancel();
        unregisterReceiver(mPjSipStateBroadcastReceiver);
        Logger.INSTANCE.sendLogs();
        Timber.d("onDestroy");
        isStarted = false;

        stopService(new Intent(getApplicationContext(),
                PjSipService.class));
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        else Timber.d("onHandleIntent: %s", intent.getAction());
        switch (intent.getAction()) {
            case ACTION_IGNORE_CALL:
                handleIgnoreCall();
                break;
            case ACTION_NO_INTERNET:
                handleNoInternet();
                break;
            case ACTION_START:
                if (intent.hasExtra("caller")) {
                    mCallerInfo = intent.getParcelableExtra("caller");
                }
                startSipStack();
                break;
            case ACTION_SIP_STARTED:
                handleSipStarted(intent);
                break;
            case EVENT_REGISTRATION_CHANGED:
                handleRegistrationChanged(intent);
                break;
            case EVENT_INCOMING_CALL:
                handleIncomingCall(intent);
                mSmartRingtone.play();
                muteMusicStream(true);
                break;
            case EVENT_CALL_CHANGED:
                handleCallChanged(intent);
                break;
            case EVENT_CALL_TERMINATED:
                handleCallTerminated(intent);
                break;
            case ACTION_STOP_RINGTONE:
                if (mSmartRingtone != null)
                    mSmartRingtone.stop();
                break;
            case ACTION_ANSWER:
                answerCall();
                break;
            case ACTION_STOP:
                stopService();
                break;
            case ACTION_DECLINE_CALL:
                declineCall();
                break;
            case ACTION_HIDE_NOTIFICATION:
                hideIncomingCallNotification();
                break;
            case MARK_AS_DECLINED:
                isDeclined = true;
                break;
        }
        return START_NOT_STICKY;
    }

    private void hideIncomingCallNotification() {
        Intent intent = CallScreenActivity.createIntent(getApplicationContext());
        try {
            mCallNotification.setTitle(getIntercomName());
            Notification incomingCallNotification = mCallNotification.buildIncomingCallNotification(intent, isScreenLocked(), false)
                    .build();
            startForeground(IncomingCallNotification.INCOMING_CALL_NOTIFICATION_ID, incomingCallNotification);
        } catch (Exception err) {
            Timber.d(err);
        }
    }

    private void muteMusicStream(boolean mute) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((!mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC)) && mute) {
                mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            } else if (!mute && mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreamVolume, 0);
            }
        } else {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        }
    }

    private void handleNoInternet() {
        if (mActiveCall != null) {
            declineCall();
            stopService();
        }
    }

    private void handleCallTerminated(Intent intent) {
        if (mSmartRingtone != null)
            mSmartRingtone.stop();
        if (mCallbacks != null)
            mCallbacks.onTerminateCall(mActiveCall);
        isIncomingCall = false;
        isConfirmed = false;
        stopService();
    }

    private String getIntercomName() {
        String name = "";
        if (mCallerInfo != null) {
            Timber.d("callerInfo: %s", mCallerInfo.toString());
            name = mCallerInfo.getName();
        } else {
            name = getResources().getString(R.string.intercom);
        }
        return name;
    }

    public void handleIgnoreCall() {
        isIgnored = true;
        if (mSmartRingtone != null)
            mSmartRingtone.stop();
        if (mCallbacks != null)
            mCallbacks.onIgnoreCall(mActiveCall);
        Logger.INSTANCE.i(LogTag.CALL, "Ignore call");
        stopForeground(true);
    }

    public void muteCall(boolean muted) {
        if (mActiveCall == null)
            return;

        Intent intent = new Intent(getApplicationContext(), PjSipService.class);
        intent.setAction(muted ? "call_mute" : "call_unmute");
        intent.putExtra("call_id", mActiveCall.getId());
        startService(intent);
    }

    public void adjustTransmitVolume(float level) {
        if (mActiveCall == null)
            return;

        Intent intent = new Intent(getApplicationContext(), PjSipService.class);
        intent.setAction("call_transmit_volume");
        intent.putExtra("call_id", mActiveCall.getId());
        intent.putExtra("volume", level);
        startService(intent);
    }

    public void setSpeaker(boolean enabled) {
        Intent intent = new Intent(getApplicationContext(), PjSipService.class);
        intent.setAction(enabled ? "call_use_speaker" : "call_use_earpiece");
        startService(intent);
    }

    public void unlock(String lock) {
        if (lock == null) lock = "1";
        if (mActiveCall == null)
            return;
        Logger.INSTANCE.i(LogTag.CALL, "Unlock call");
        Intent intent = new Intent(getApplicationContext(), PjSipService.class);
        intent.setAction("call_dtmf");
        intent.putExtra("call_id", mActiveCall.getId());
        intent.putExtra("digits", lock);
        startService(intent);
    }


    private void handleSipStarted(Intent intent) {
        String data = intent.getStringExtra("data");
        try {
            JsonObject parsedData = JsonParser.parseString(data).getAsJsonObject();
            JsonArray accounts = parsedData
                    .getAsJsonArray("accounts");
            if (accounts.size() == 0) {
                createSipAccount();
                Logger.INSTANCE.i(LogTag.CALL, "Create sip account");
            } else {
                JsonObject account = accounts.get(0).getAsJsonObject();
                Timber.d("account: %s", account);
                JsonObject registration = account.getAsJsonObject("registration");
                String statusText = registration.get("statusText").getAsString();
                Logger.INSTANCE.i(LogTag.CALL, "Sip account already exists, status: " + statusText);
                if (statusText.equals("OK")) {
                    sendSignalLevel();
                }
            }
        } catch (Exception err) {
            Timber.e("Error on handleSipStarted: %s", err.getMessage());
        }
    }

    private void handleRegistrationChanged(Intent intent) {
        String data = intent.getStringExtra("data");

        try {
            JsonObject statusObj = JsonParser.parseString(data).getAsJsonObject();
            JsonObject registration = statusObj.getAsJsonObject("registration");
            String statusText = registration.get("statusText").getAsString();
            Timber.d("account status: %s", statusText);
            Logger.INSTANCE.i(LogTag.CALL, "Account status: " + statusText);

            if (statusText.equals("OK")) {
                sendSignalLevel();
            }
        } catch (Exception err) {
            Timber.e("Error on Json parsing: %s", err.getMessage());
        }
    }

    private void handleIncomingCall(Intent intent) {
        String data = intent.getStringExtra("data");
        isIncomingCall = true;
        isAnswered = false;
        isDeclined = false;
        isIgnored = false;
        mActiveCall = null;
        try {
            Gson gson = new Gson();
            mActiveCall = gson.fromJson(data, Call.class);

            Intent callScreenIntent = CallScreenActivity.createIntent(getApplicationContext());

            String name = "";
            if (mCallerInfo != null) {
                name = mCallerInfo.getName();
                callScreenIntent.putExtra("caller", mCallerInfo);
            }

            Logger.INSTANCE.i(LogTag.CALL, "Incoming call from: " + name);

            MtsAnalytics.logEvent(
                    SelectContentEvent.create(
                            Constants.CALL_INCOMING,
                            getAdditionalParams()
                    )
            );


            mCallNotification.setTitle(getIntercomName());
            Notification incomingCallNotification = mCallNotification.buildIncomingCallNotification(callScreenIntent, isScreenLocked(), true)
                    .build();
            startForeground(IncomingCallNotification.INCOMING_CALL_NOTIFICATION_ID, incomingCallNotification);
            mDownTimer.cancel();
        } catch (Exception err) {
            Timber.e("Error on show notification: %s", err.getMessage());
        }
    }

    @Nullable
    private Map<String,Object> getAdditionalParams() {
        if (mActiveCall == null) return null;
        Map<String, Object> additionalParams = new HashMap<>();
        additionalParams.put("remote_number", mActiveCall.getRemoteSipNumber());
        return additionalParams;
    }

    private boolean isScreenLocked() {
        KeyguardManager myKM = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        return myKM.inKeyguardRestrictedInputMode();
    }

    private void handleCallChanged(Intent intent) {
        String data = intent.getStringExtra("data");
        try {
            Gson gson = new Gson();
            mActiveCall = gson.fromJson(data, Call.class);
            if (mActiveCall.getStateText().equals("CONFIRMED") && !isConfirmed) {
                if (mCallbacks != null)
                    mCallbacks.onAnswerCall(mActiveCall);
                isConfirmed = true;
                isIncomingCall = false;
                isAnswered = true;
                mSmartRingtone.stop();
                Intent callScreenIntent = CallScreenActivity.createIntent(getApplicationContext());
                Notification acceptedCallNotification = mCallNotification.buildAcceptedCallNotification(callScreenIntent).build();
                mCallNotification.show(acceptedCallNotification);
            } else if (mActiveCall.getStateText().equals("INCOMING")) {
                isConfirmed = false;
                if (mCallbacks != null)
                    mCallbacks.onReceiveCall(mActiveCall);
            }
        } catch (Exception err) {
            Timber.e("Error on show notification: %s", err.getMessage());
        }
    }

    private void createSipAccount() {
        Intent intent = new Intent(getApplicationContext(), PjSipService.class);
        AccountSettings settings = SharedPrefs.getAccountSettings(getApplicationContext());
        if (settings != null) {
            intent.putExtra("username", settings.getUsername());
            intent.putExtra("domain", settings.getDomain());
            intent.putExtra("password", settings.getPassword());
            intent.setAction("account_create");
            startService(intent);
        }
    }

    private void startSipStack() {
        if (pjSipIsStarted) return;
        Intent intent = new Intent(getApplicationContext(), PjSipService.class);
        intent.setAction("start");
        startService(intent);
        pjSipIsStarted = true;
        Logger.INSTANCE.i(LogTag.CALL, "Start sip stack...");
    }

    private void stopService() {
        Logger.INSTANCE.i(LogTag.CALL, "stopping service...");
        pjSipIsStarted = false;
        if (mSmartRingtone != null)
            mSmartRingtone.stop();
        muteMusicStream(false);

        stopForeground(true);
        stopSelf();
    }

    private void sendSignalLevel() {
        AccountSettings accountSettings = SharedPrefs.getAccountSettings(getApplicationContext());
        if (accountSettings != null) {
            String userId = accountSettings.getUserId();
            SendSignalLevel sendSignalLevel = new SendSignalLevel(new RequestUtils(getApplicationContext()));
            sendSignalLevel.execute(userId);
        }
    }

    public void declineCall() {
        if (mActiveCall == null) {
            Timber.d("Active call not found");
            return;
        }
        Logger.INSTANCE.i(LogTag.CALL, "Decline call");
        isIncomingCall = false;
        isDeclined = true;
        Intent intent = new Intent(getApplicationContext(), PjSipService.class);
        intent.setAction("call_hangup");
        intent.putExtra("call_id", mActiveCall.getId());
        startService(intent);
    }


    public void answerCall() {
        if (mActiveCall == null) return;
        Logger.INSTANCE.i(LogTag.CALL, "Answer call");
        Intent intent = new Intent(getApplicationContext(), PjSipService.class);
        intent.setAction("call_answer");
        intent.putExtra("call_id", mActiveCall.getId());
        getApplicationContext().startService(intent);
    }

    public class LocalBinder extends Binder {
        public IncomingCallService getServiceInstance() {
            return IncomingCallService.this;
        }
    }

    public interface Callbacks {
        void onAnswerCall(Call activeCall);

        void onReceiveCall(Call activeCall);

        void onDeclineCall(Call activeCall);

        void onIgnoreCall(Call activeCall);

        void onTerminateCall(Call activeCall);
    }
}
