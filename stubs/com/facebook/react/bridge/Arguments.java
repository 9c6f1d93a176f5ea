// Stand-in for React Native's com.facebook.react.bridge.Arguments: makes the maps passed to JS.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
