// Stand-in for Google's com.google.firebase.analytics.FirebaseAnalytics (an analytics service the
// app reports to). Nothing is sent anywhere: one instance per process keeps what it was given
// (events, current screens, user id, user properties) where a test can read it.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<Event> events = new ArrayList<>();
    private final List<Screen> screens = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Every event is recorded as given; Firebase Analytics drops one whose name breaks its rules
     * on length, characters or reserved prefixes.
     */
    public synchronized void logEvent(String name, Bundle params) {
        events.add(new Event(name, params == null ? null : new Bundle(params)));
    }

    /**
     * Recorded from any thread; Firebase Analytics ignores this call off the main thread.
     */
    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        String screenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
        screens.add(new Screen(screenName, screenClass));
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public synchronized List<Event> getEvents() {
        return events;
    }

    public synchronized List<Screen> getScreens() {
        return screens;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized Map<String, String> getUserProperties() {
        return userProperties;
    }

    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static class Screen {
        public final String name;
        public final String screenClass;

        Screen(String name, String screenClass) {
            this.name = name;
            this.screenClass = screenClass;
        }
    }
}
