// Stand-in for Google's com.google.firebase.crashlytics.FirebaseCrashlytics (a crash-report
// service). Nothing is sent anywhere: one instance per process keeps the user id, custom keys, log
// lines and recorded exceptions; recorded exceptions wait as unsent reports until
// sendUnsentReports moves them to the sent ones. A test reads them through the getters.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private final Map<String, Object> customKeys = new HashMap<>();
    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> unsentReports = new ArrayList<>();
    private final List<Throwable> sentReports = new ArrayList<>();
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    /**
     * Keeps every key; Crashlytics keeps at most 64 custom key-value pairs.
     */
    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void setCustomKey(String key, boolean value) {
        customKeys.put(key, value);
    }

    public synchronized void setCustomKey(String key, int value) {
        customKeys.put(key, value);
    }

    public synchronized void setCustomKey(String key, long value) {
        customKeys.put(key, value);
    }

    public synchronized void setCustomKey(String key, float value) {
        customKeys.put(key, value);
    }

    public synchronized void setCustomKey(String key, double value) {
        customKeys.put(key, value);
    }

    public synchronized void log(String message) {
        logs.add(message);
    }

    /**
     * Here a recorded exception always waits for sendUnsentReports; Crashlytics, with automatic
     * collection on, sends reports by itself.
     */
    public synchronized void recordException(Throwable throwable) {
        unsentReports.add(throwable);
    }

    public synchronized void sendUnsentReports() {
        sentReports.addAll(unsentReports);
        unsentReports.clear();
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized Map<String, Object> getCustomKeys() {
        return customKeys;
    }

    public synchronized List<String> getLogs() {
        return logs;
    }

    public synchronized List<Throwable> getUnsentReports() {
        return unsentReports;
    }

    public synchronized List<Throwable> getSentReports() {
        return sentReports;
    }
}
