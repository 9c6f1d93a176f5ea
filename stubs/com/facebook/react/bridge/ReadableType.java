// Stand-in for React Native's com.facebook.react.bridge.ReadableType: the JS type of a value in a
// ReadableMap. Only the types a map here can hold.
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map
}
