// Stand-in for React Native's com.facebook.react.bridge.ReadableMap: a JS object as Java reads it
// (an argument JS passed to a module method). getString and getMap give null for a missing key;
// the number and boolean getters need the key to be there.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    boolean isNull(String name);

    ReadableType getType(String name);

    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    ReadableMap getMap(String name);

    ReadableMapKeySetIterator keySetIterator();

    /**
     * Plain Java copy; nested maps become HashMaps too.
     */
    HashMap<String, Object> toHashMap();
}
