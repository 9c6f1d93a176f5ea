// Stand-in for react-native-pjsip's com.pellano.ReactNativePjSip.PjSipService: the service around the
// native PJSIP stack, which can't run here. It takes the same intents, keeps its accounts and calls,
// and broadcasts what the stack reports, each with its JSON in the "data" extra. There is no SIP
// server: a registration succeeds at once, and an incoming call is played by broadcasting
// "pjsip.incoming_call" with the call's JSON, which the started service hears and keeps.
package com.pellano.ReactNativePjSip;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Accounts and calls live only in this instance, and a run reads them through the getters: an
 * account's id is its position in the list, counting from 0, while DTMF digits and transmit
 * volumes are only recorded per call and report nothing. The incoming-call receiver exists only
 * from the first "start" until onDestroy, so a call broadcast before then is not kept, and any
 * later intent naming it finds no call.
 */
public class PjSipService extends Service {
    private static final String TAG = "PjSipService";

    public static final String EVENT_STARTED = "pjsip.started";
    public static final String EVENT_REGISTRATION_CHANGED = "pjsip.registration_changed";
    public static final String EVENT_INCOMING_CALL = "pjsip.incoming_call";
    public static final String EVENT_CALL_CHANGED = "pjsip.call_changed";
    public static final String EVENT_CALL_TERMINATED = "pjsip.call_terminated";

    /** One SIP account as account_create gave it, with its registration status. */
    public static class Account {
        public final int id;
        public final String username;
        public final String domain;
        public final String password;
        public String registrationStatusText;

        Account(int id, String username, String domain, String password) {
            this.id = id;
            this.username = username;
            this.domain = domain;
            this.password = password;
        }

        JsonObject toJson() {
            JsonObject registration = new JsonObject();
            registration.addProperty("statusText", registrationStatusText);
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("username", username);
            json.addProperty("domain", domain);
            json.add("registration", registration);
            return json;
        }
    }

    private final List<Account> accounts = new ArrayList<>();
    /** Calls by id, each as the JSON the stack reports for it. */
    private final Map<Integer, JsonObject> calls = new LinkedHashMap<>();
    /** DTMF digits sent on each call, in order. */
    private final Map<Integer, String> dtmfDigits = new LinkedHashMap<>();
    /** Transmit volume set on each call. */
    private final Map<Integer, Float> transmitVolumes = new LinkedHashMap<>();
    private boolean started;

    private final BroadcastReceiver incomingCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            try {
                JsonObject call = JsonParser.parseString(data).getAsJsonObject();
                calls.put(call.get("id").getAsInt(), call);
            } catch (Exception e) {
                Log.d(TAG, "Incoming call without a readable call: " + data);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) return START_NOT_STICKY;
        Log.d(TAG, "onStartCommand: " + intent.getAction());
        switch (intent.getAction()) {
            case "start":
                handleStart();
                break;
            case "account_create":
                handleAccountCreate(intent);
                break;
            case "call_answer":
                handleCallAnswer(intent);
                break;
            case "call_hangup":
                handleCallHangup(intent);
                break;
            case "call_mute":
                handleCallMute(intent, true);
                break;
            case "call_unmute":
                handleCallMute(intent, false);
                break;
            case "call_dtmf":
                handleCallDtmf(intent);
                break;
            case "call_transmit_volume":
                handleCallTransmitVolume(intent);
                break;
            case "call_use_speaker":
                handleUseSpeaker(true);
                break;
            case "call_use_earpiece":
                handleUseSpeaker(false);
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (started) {
            unregisterReceiver(incomingCallReceiver);
            started = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean isStarted() {
        return started;
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    public Map<Integer, JsonObject> getCalls() {
        return calls;
    }

    public Map<Integer, String> getDtmfDigits() {
        return dtmfDigits;
    }

    public Map<Integer, Float> getTransmitVolumes() {
        return transmitVolumes;
    }

    /**
     * From here on incoming calls are heard. Every start reports the accounts the stack holds.
     */
    private void handleStart() {
        if (!started) {
            registerReceiver(incomingCallReceiver, new IntentFilter(EVENT_INCOMING_CALL));
            started = true;
        }
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        for (Account account : accounts) {
            list.add(account.toJson());
        }
        data.add("accounts", list);
        send(EVENT_STARTED, data);
    }

    private void handleAccountCreate(Intent intent) {
        Account account = new Account(accounts.size(), intent.getStringExtra("username"),
                intent.getStringExtra("domain"), intent.getStringExtra("password"));
        accounts.add(account);
        account.registrationStatusText = "OK";
        send(EVENT_REGISTRATION_CHANGED, account.toJson());
    }

    private void handleCallAnswer(Intent intent) {
        JsonObject call = findCall(intent);
        if (call == null) return;
        call.addProperty("state", "PJSIP_INV_STATE_CONFIRMED");
        call.addProperty("stateText", "CONFIRMED");
        send(EVENT_CALL_CHANGED, call);
    }

    private void handleCallHangup(Intent intent) {
        JsonObject call = findCall(intent);
        if (call == null) return;
        calls.remove(call.get("id").getAsInt());
        call.addProperty("state", "PJSIP_INV_STATE_DISCONNECTED");
        call.addProperty("stateText", "DISCONNECTED");
        send(EVENT_CALL_TERMINATED, call);
    }

    private void handleCallMute(Intent intent, boolean muted) {
        JsonObject call = findCall(intent);
        if (call == null) return;
        call.addProperty("muted", muted);
        send(EVENT_CALL_CHANGED, call);
    }

    private void handleCallDtmf(Intent intent) {
        JsonObject call = findCall(intent);
        if (call == null) return;
        int id = call.get("id").getAsInt();
        String sent = dtmfDigits.containsKey(id) ? dtmfDigits.get(id) : "";
        dtmfDigits.put(id, sent + intent.getStringExtra("digits"));
    }

    private void handleCallTransmitVolume(Intent intent) {
        JsonObject call = findCall(intent);
        if (call == null) return;
        transmitVolumes.put(call.get("id").getAsInt(), intent.getFloatExtra("volume", 1f));
    }

    /**
     * Routes the sound and marks every call with it.
     */
    private void handleUseSpeaker(boolean speaker) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(speaker);
        for (JsonObject call : calls.values()) {
            call.addProperty("speaker", speaker);
            send(EVENT_CALL_CHANGED, call);
        }
    }

    private JsonObject findCall(Intent intent) {
        int id = intent.getIntExtra("call_id", -1);
        JsonObject call = calls.get(id);
        if (call == null) {
            Log.d(TAG, "No call with id " + id);
        }
        return call;
    }

    private void send(String action, JsonObject data) {
        Intent intent = new Intent(action);
        intent.putExtra("data", data.toString());
        sendBroadcast(intent);
    }
}
