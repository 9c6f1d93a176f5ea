/*
 * Drives AnalyticNativeModule through its JS-facing methods and checks what the Firebase Analytics
 * instance and the Yandex Metrica reporter recorded. The module comes from the started React
 * context, so calls take the same path JS calls do. Screen names need a shown activity. Events and
 * user data must arrive identically at both services.
 */
package com.sollazo.modules.analytic

import com.google.firebase.analytics.FirebaseAnalytics
import com.sollazo.modules.analytic.event.SelectContentEvent
import com.sollazo.modules.*
import com.sollazo.ui.MainActivity
import com.yandex.metrica.YandexMetrica
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** RNMtsAnalytics as JS calls it: each call reaches both analytics services. */
@RunWith(RobolectricTestRunner::class)
class AnalyticNativeModuleTest {
    /**
     * module() initialises WorkManager and starts the React context, so this is the instance JS
     * would call.
     */
    private val analytics = module(AnalyticNativeModule::class.java)
    private val firebase = FirebaseAnalytics.getInstance(app)
    private val yandex = YandexMetrica.getReporter(app, "YOUR_APPMETRICA_API_KEY")

    @Test
    fun screenShownOnlyWithAScreen() {
        // With no activity shown there is no screen to attach the name to, so nothing is recorded.
        analytics.setCurrentScreen("lost")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        analytics.setCurrentScreen("home")
        // The screen class is the activity's simple name.
        assertEquals(listOf("home" to "MainActivity"), firebase.screens.map { it.name to it.screenClass })
    }

    @Test
    fun contentAndLoginEventsReachBoth() {
        analytics.selectContent(jsMap("eventId" to "1", "itemId" to "door"))
        analytics.selectContent(jsMap("eventId" to "2", "itemId" to "door", "contentType" to "button",
            "subItemId" to "gate", "additionalParams" to jsMap("floor" to 3)))
        analytics.login(jsMap("eventId" to "3", "method" to "sms", "additionalParams" to jsMap("first" to true)))
        // A missing contentType defaults to view. additionalParams are flattened beside the fixed
        // keys, and a JS number arrives as a Double, so 3 becomes 3.0 while a boolean stays a
        // boolean.
        val sent = listOf(
            "select_content" to mapOf("event_id" to "1", "item_id" to "door", "content_type" to "view"),
            "select_content" to mapOf("event_id" to "2", "item_id" to "door", "content_type" to "button", "sub_item_id" to "gate", "floor" to 3.0),
            "login" to mapOf("event_id" to "3", "method" to "sms", "first" to true))
        // The last three events from each service must match the same list, in order.
        assertEquals(sent, firebase.events.takeLast(3).map { e -> e.name to e.params.keySet().associateWith { e.params.get(it) } })
        assertEquals(sent, yandex.events.takeLast(3).map { it.name to it.attributes })

        // An unknown event id makes create throw.
        assertThrows(Exception::class.java) { SelectContentEvent.create("999") }
    }

    @Test
    fun userReachesBoth() {
        analytics.setUserId("u1")
        assertEquals("u1", firebase.userId)
        assertEquals("u1", YandexMetrica.getUserProfileID())

        // setUserInfo also sets the sip user property in Firebase and reports a profile with a
        // single sip update.
        analytics.setUserInfo("u2", "1001")
        assertEquals("u2" to "1001", firebase.userId to firebase.userProperties["sip"])
        val profile = YandexMetrica.getReportedProfiles().last()
        val sip = profile.profile.userProfileUpdates.single()
        assertEquals(listOf("u2", "sip", "1001"), listOf(profile.profileID, sip.key, sip.value))
    }
}
