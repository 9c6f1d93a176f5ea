// Stand-in for React Native's com.facebook.react.bridge.NativeModule: a Java module JS can call.
// The JS side finds it by getName().
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
