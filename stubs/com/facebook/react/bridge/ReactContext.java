// Stand-in for React Native's com.facebook.react.bridge.ReactContext: the context native modules
// share while a React instance lives. It keeps the host activity and the modules' lifecycle and
// activity-result listeners; ReactInstanceManager passes the host's events to it. There is no JS
// engine: getJSModule gives the device event emitter, which records what JS would receive.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
    // Copy-on-write: a listener may add or remove listeners while being told of an event. Sets, so
    // a listener added again is told once.
    private final Set<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArraySet<>();
    private final Set<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArraySet<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mDeviceEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter();
    private Activity mCurrentActivity;
    private boolean mCatalystInstanceActive;

    public ReactContext(Context base) {
        super(base);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.add(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.remove(listener);
    }

    /**
     * The resumed host activity; kept through a pause, null before the first resume and after the
     * host is destroyed.
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Whether the JS side is up, so that events reach it. ReactInstanceManager turns it on once the
     * native modules are made.
     */
    public boolean hasActiveCatalystInstance() {
        return mCatalystInstanceActive;
    }

    public void setCatalystInstanceActive(boolean active) {
        mCatalystInstanceActive = active;
    }

    /**
     * Only the device event emitter exists on this JS side.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName());
        }
        return jsInterface.cast(mDeviceEventEmitter);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
