/*
 * Gives React Native a one-element list holding an IntercomNativeModule built on the context it
 * passes, plus an empty view manager list. MainApplication's host lists this package.
 */
package com.sollazo.modules.intercom;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the intercom module. It provides no views.
 */
public class IntercomNativePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is built on every call, bound to that call's context.
        return Collections.singletonList(new IntercomNativeModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
