/*
 * Checks two services of the phone module under Robolectric. PhoneStatusService forwards a handset
 * hook event to JS only while it runs and a React context exists, and it unregisters its status
 * listener when destroyed. For IntercomPhoneService, a hook event of true starts MainActivity in a
 * new task, and false starts nothing.
 */
package com.belrofen.grandstream

import android.content.Intent
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.gs.phone.api.call.BaseCallApi
import com.sollazo.MainApplication
import com.sollazo.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GrandstreamServicesTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun handsetEventReachesJsWhileStatusServiceRuns() {
        // Started before any React context exists (e.g. restarted by the system): the event is dropped.
        val early = Robolectric.buildService(PhoneStatusService::class.java).create()
        // No React context exists yet, so this event has nowhere to go. The final assertion shows
        // it never reaches JS.
        BaseCallApi.notifyHookEvent(0, true)
        early.destroy()
        val manager = app.reactNativeHost.reactInstanceManager
        // Confirms the early service really ran without a context, so the dropped event is the one
        // under test.
        assertNull(manager.currentReactContext)

        // The app starts the JS app: the host makes the Grandstream module, which starts
        // PhoneStatusService 500 ms later.
        manager.createReactContextInBackground()
        // Advancing the main looper by 500 ms lets the delayed start of PhoneStatusService happen.
        // With less time there would be no started-service intent to find.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // The started-services queue can hold other services, so it is drained until the status
        // service's intent turns up. first throws if none does.
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == PhoneStatusService::class.java.name }
        val service = Robolectric.buildService(PhoneStatusService::class.java, intent).create()
        BaseCallApi.notifyHookEvent(0, true)
        service.destroy()
        // This event is sent after destroy and must not be recorded, so only the single true from
        // the running service appears.
        BaseCallApi.notifyHookEvent(0, false)

        val events = manager.currentReactContext.getJSModule(RCTDeviceEventEmitter::class.java).events
        assertEquals(listOf(true), events.filter { it.name == "grandstream.handset_change" }.map { it.data })
        // Destroy must remove the service's status listener, or later hook events would still
        // reach it.
        assertTrue(BaseCallApi.getStatusListeners().isEmpty())
    }

    @Test
    fun offHookOpensAppOnHookDoesNot() {
        val service = Robolectric.buildService(IntercomPhoneService::class.java).create().get()
        service.onHookEvent(false)
        assertNull(shadowOf(app).nextStartedActivity)
        service.onHookEvent(true)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
