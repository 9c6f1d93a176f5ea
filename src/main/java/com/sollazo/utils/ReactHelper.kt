package com.sollazo.utils

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Sends device events to JS from code that has no React context of its own (services, receivers).
 * Events sent before a context is set, or while the JS side is not running, are dropped.
 */
class ReactHelper private constructor() {
    @Volatile
    private var reactContext: ReactApplicationContext? = null

    fun setReactContext(reactContext: ReactApplicationContext) {
        this.reactContext = reactContext
    }

    /**
     * params is what JS listeners receive: a WritableMap, a string or null.
     */
    fun sendEvent(eventName: String, params: Any?) {
        val context = reactContext ?: return
        if (context.hasActiveCatalystInstance()) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName, params)
        }
    }

    companion object {
        @JvmStatic
        val instance = ReactHelper()
    }
}
