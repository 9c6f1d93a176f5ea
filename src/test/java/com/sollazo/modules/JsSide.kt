package com.sollazo.modules

import android.os.Looper
import androidx.startup.AppInitializer
import androidx.work.WorkManagerInitializer
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.sollazo.MainApplication
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** JS's side of the bridge in tests: the modules as the app's ReactNativeHost made them, and what JS receives. */
val app get() = RuntimeEnvironment.getApplication() as MainApplication

/**
 * The module as the host made it once the JS app started. Android creates the manifest's providers
 * (WorkManager's initializer among them, which Loggy needs) before the app; Robolectric doesn't
 * (robolectric#8461), so this does it, once per process as the provider does.
 */
fun <T : NativeModule> module(type: Class<T>): T {
    AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer::class.java)
    val host = app.reactNativeHost.reactInstanceManager.apply { createReactContextInBackground() }
    return host.getNativeModule(type)!!
}

/** The next service the app started of that class (others, such as the handset's, are passed over). */
fun startedService(type: Class<*>) = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className == type.name }

/** Events JS received: name to payload (maps as plain maps). */
fun jsEvents() = app.reactNativeHost.reactInstanceManager.currentReactContext
    .getJSModule(RCTDeviceEventEmitter::class.java).events.map { it.name to ((it.data as? ReadableMap)?.toHashMap() ?: it.data) }

/** A JS object as a module method receives it. */
fun jsMap(vararg entries: Pair<String, Any?>) = WritableNativeMap().apply {
    for ((key, value) in entries) when (value) {
        is Int -> putInt(key, value)
        is Boolean -> putBoolean(key, value)
        is ReadableMap -> putMap(key, value)
        else -> putString(key, value as String?)
    }
}

/** A JS promise: what it was settled with. */
class JsPromise : Promise {
    var value: Any? = null
    var error: String? = null
    override fun resolve(value: Any?) { this.value = value }
    override fun reject(code: String, message: String?) { error = code }
}

/** Lets time pass (the app's clock with the real one) until [done] holds, for up to [seconds]. */
fun eventually(seconds: Int = 15, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }
    assertTrue(done())
}
