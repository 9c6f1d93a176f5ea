/*
 * Exposes analytics calls to React Native JavaScript. Each bridge method turns its JS arguments
 * into an event or a user record and hands it to MtsAnalytics, which forwards it to every
 * registered adapter. Methods that take a ReadableMap read their required fields with an
 * empty-string fallback and copy optional fields only when their key is present.
 */
package com.sollazo.modules.analytic

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.sollazo.modules.analytic.event.LoginEvent
import com.sollazo.modules.analytic.event.SelectContentEvent
import com.sollazo.utils.MapUtil

class AnalyticNativeModule(reactContext: ReactApplicationContext)
    : ReactContextBaseJavaModule(reactContext) {
    /**
     * JavaScript reaches this module under this name.
     */
    override fun getName() = "RNMtsAnalytics"

    @ReactMethod
    fun setCurrentScreen(screenName: String) {
        // Without a current activity the screen name is dropped, because
        // MtsAnalytics.setCurrentScreen needs an Activity.
        reactApplicationContext.currentActivity?.let {
            MtsAnalytics.setCurrentScreen(it, screenName)
        }
    }

    @ReactMethod
    fun selectContent(eventData: ReadableMap) {
        val event = SelectContentEvent(
                eventData.getString("eventId") ?: "",
                eventData.getString("itemId") ?: "")

        // Optional keys are assigned only when present, so absent keys keep whatever
        // SelectContentEvent sets by default.
        if (eventData.hasKey("contentType")) {
            event.contentType = eventData.getString("contentType")!!
        }

        if (eventData.hasKey("subItemId")) {
            event.subItemId = eventData.getString("subItemId")
        }

        if (eventData.hasKey("additionalParams")) {
            // Nested params are converted through MapUtil.toMap before they are attached to the
            // event.
            val map = eventData.getMap("additionalParams") as ReadableMap
            event.additionalParams = MapUtil.toMap(map)
        }

        MtsAnalytics.logEvent(event)
    }

    @ReactMethod
    fun login(eventData: ReadableMap) {
        val event = LoginEvent(
                eventData.getString("eventId") ?: "",
                eventData.getString("method") ?: ""
        )

        if (eventData.hasKey("additionalParams")) {
            val map = eventData.getMap("additionalParams") as ReadableMap
            event.additionalParams = MapUtil.toMap(map)
        }

        MtsAnalytics.logEvent(event)
    }

    @ReactMethod
    fun setUserId(userId: String) {
        MtsAnalytics.setUserId(userId)
    }

    @ReactMethod
    fun setUserInfo(userId: String, sip: String) {
        // The two strings are wrapped in UserInfo, where sip becomes sipNumber.
        MtsAnalytics.setUserInfo(UserInfo(userId, sip))
    }
}
