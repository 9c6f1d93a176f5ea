// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule: marks a module that lives
// on the JS side and that Java reaches through ReactContext.getJSModule.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
