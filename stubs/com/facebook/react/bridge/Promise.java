// Stand-in for React Native's com.facebook.react.bridge.Promise: a JS promise handed to a module
// method, settled once from Java. The bridge would pass the outcome to JS; here the caller (a test
// playing JS) implements it and so sees what the promise was settled with.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
