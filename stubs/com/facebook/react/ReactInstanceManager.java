// Stand-in for React Native's com.facebook.react.ReactInstanceManager: runs one React instance.
// There is no JS engine or bridge: createReactContextInBackground (which starting the JS app calls)
// makes the ReactApplicationContext, has every package make its native modules (kept, so a test
// takes them as the app made them, and calls their @ReactMethods as JS would), then marks the JS
// side active. Until then there is no current context. It passes the host activity's
// resume/pause/destroy and activity results to the context's listeners.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mReactContext;
    private final List<NativeModule> mNativeModules = new ArrayList<>();

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    /**
     * Makes the context and the native modules once (synchronously here).
     */
    public void createReactContextInBackground() {
        if (mReactContext != null) {
            return;
        }
        mReactContext = new ReactApplicationContext(mApplication);
        for (ReactPackage reactPackage : mPackages) {
            mNativeModules.addAll(reactPackage.createNativeModules(mReactContext));
        }
        mReactContext.setCatalystInstanceActive(true);
    }

    /**
     * Null until createReactContextInBackground.
     */
    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }

    /**
     * The module of that class the packages made, or null if none did.
     */
    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : mNativeModules) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public void onHostResume(Activity activity) {
        mReactContext.onHostResume(activity);
    }

    public void onHostPause() {
        mReactContext.onHostPause();
    }

    public void onHostDestroy() {
        mReactContext.onHostDestroy();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }
}
