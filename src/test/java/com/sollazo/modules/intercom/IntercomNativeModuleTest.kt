/*
 * Calls IntercomNativeModule methods much as JS would, mostly without an activity, and checks
 * their effects on app state. These cover stored settings, Crashlytics keys, the Loggy client,
 * notifications and their tap intents, started services, the SMS code flow, widgets and shortcuts,
 * and an analytics event that must reach a survey server. Each test uses the module built by
 * module(). Results are read back through JsPromise values, events JS received, Robolectric
 * shadows of system services, and SharedPrefs.
 */
package com.sollazo.modules.intercom

import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ShortcutManager
import android.net.ConnectivityManager
import android.content.pm.Signature
import android.provider.Settings
import com.facebook.react.ReactActivity
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.sollazo.R
import com.sollazo.di.Inject
import com.sollazo.loggy.Loggy
import com.sollazo.modules.*
import com.sollazo.service.IncomingCallService
import com.sollazo.sms.CodeVerifierService
import com.sollazo.ui.MainActivity
import com.sollazo.utils.SharedPrefs
import com.sollazo.widgets.intercomUnlock.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import servers.StubServers
import java.net.URI
import java.nio.file.Paths
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.TimeUnit

/** IntercomNative's jobs that need no screen, called as JS calls them. */
@RunWith(RobolectricTestRunner::class)
class IntercomNativeModuleTest {
    private val intercom = module(IntercomNativeModule::class.java)

    /** The widget updates sent since the last call, by widget class. */
    private fun widgetUpdates() = shadowOf(app).broadcastIntents.filter { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
        .map { it.component!!.className }.toSet().also { shadowOf(app).clearBroadcastIntents() }

    /**
     * The three widget sizes. Saving account settings or intercoms is expected to update all
     * three.
     */
    private val allWidgets = setOf(IntercomWidgetSmall::class.java.name, IntercomWidgetMedium::class.java.name, IntercomWidgetBig::class.java.name)

    @Test
    fun accountSettingsSavedAndCleared() {
        val account = arrayOf("userId" to "u1", "token" to "t1", "domain" to "sip.example", "username" to "1001", "password" to "pw")
        // The formatted phone is stored stripped to its digits.
        intercom.saveAccountsSettings(jsMap(*account, "phone" to "+7 (911) 123-45-67"))
        val saved = SharedPrefs.getAccountSettings(app)!!
        assertEquals(listOf("u1", "t1", "sip.example", "1001", "pw"),
            listOf(saved.userId, saved.token, saved.domain, saved.username, saved.password))
        // Saving also sets Crashlytics' user id and its sip_number and domain keys, and the Loggy
        // client's user.
        val crashlytics = FirebaseCrashlytics.getInstance()
        assertEquals("u1", crashlytics.userId)
        assertEquals("1001", crashlytics.customKeys["sip_number"])
        assertEquals("sip.example", crashlytics.customKeys["domain"])
        assertEquals("u1", Loggy.provideLoggyClient().settings.user)
        assertEquals("79111234567", Inject.tnpsRepository.phoneNumber)
        assertEquals(allWidgets, widgetUpdates())

        // An empty phone leaves the stored number unchanged.
        intercom.saveAccountsSettings(jsMap(*account, "phone" to ""))
        assertEquals("79111234567", Inject.tnpsRepository.phoneNumber)

        // Clearing removes the settings and sends widget updates again. Which widgets get them is
        // not checked.
        intercom.clearAccountSettings()
        assertNull(SharedPrefs.getAccountSettings(app))
        assertTrue(widgetUpdates().isNotEmpty())
    }

    @Test
    fun notificationPostedAndItsTapOpensTheRoute() {
        // channelId 2 with priority high gives a channel of high importance. Icons are passed by
        // resource name.
        intercom.sendNotification(jsMap("title" to "Door", "body" to "Opened", "smallIcon" to "ic_unlock_key",
            "largeIcon" to "intercom_contact", "channelId" to 2, "priority" to "high",
            "routeName" to "sollazo://events", "routeParams" to jsMap("id" to "7")))
        val manager = app.getSystemService(NotificationManager::class.java)
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("Door", posted.extras.getString("android.title"))
        assertEquals("Opened", posted.extras.getString("android.text"))
        // smallIcon resolves by name to the drawable's resource id.
        assertEquals(R.drawable.ic_unlock_key, posted.smallIcon.resId)
        assertTrue(posted.getLargeIcon() != null)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(posted.channelId).importance)

        // savedIntent is the intent the PendingIntent would launch.
        val tap = shadowOf(posted.contentIntent).savedIntent
        // Launching MainActivity with that intent passes routeName and routeParams to React as
        // launch options, with routeParams as a nested bundle.
        val activity = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get() as ReactActivity
        val props = activity.reactActivityDelegate.loadedLaunchOptions
        assertEquals("sollazo://events", props.getString("routeName"))
        assertEquals("7", props.getBundle("routeParams")!!.getString("id"))

        intercom.cancelAllNotifications()
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    @Test
    fun notificationsSentInARowAllStayWithTheirOwnRoutes() {
        // Five notifications sent in a row must each keep their own route in their tap intents.
        repeat(5) { intercom.sendNotification(jsMap("title" to "Door $it", "body" to "Opened", "routeName" to "route-$it")) }
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals((0..4).map { "route-$it" }.toSet(),
            posted.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("routeName") }.toSet())
    }

    @Test
    fun fcmTokenReturnedAndEmitted() {
        // The token is returned to the caller and also emitted to JS as the last event.
        val token = intercom.getFCMToken()
        assertEquals(FirebaseInstanceId.getInstance().token, token)
        assertEquals(IntercomNativeModule.EVENT_FCM_TOKEN_UPDATE to token, jsEvents().last())
    }

    @Test
    fun callActionsReachIncomingCallService() {
        intercom.ignoreCall()
        intercom.declineCall()
        // Each call starts IncomingCallService with its own action, in call order. startedService
        // skips unrelated services.
        val started = listOf(startedService(IncomingCallService::class.java), startedService(IncomingCallService::class.java))
        assertEquals(listOf(IncomingCallService.ACTION_IGNORE_CALL, IncomingCallService.MARK_AS_DECLINED), started.map { it.action })
    }

    @Test
    fun smsReachesJsAndTimeoutOrCancelStopsTheService() {
        intercom.startListenSms()
        // startListenSms starts CodeVerifierService, and handling that start command begins the
        // SMS retriever exactly once.
        val start = startedService(CodeVerifierService::class.java)
        val service = Robolectric.buildService(CodeVerifierService::class.java, start).create().startCommand(0, 1)
        ShadowLooper.idleMainLooper()
        assertEquals(1, SmsRetrieverClient.getStartCount())

        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION)
        // A SUCCESS status with a message makes the service forward the message text to JS
        // unchanged.
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Code 1234 FA+9qCX9VSu"))
        ShadowLooper.idleMainLooper()
        assertEquals("com.sollazo.sms_received" to mapOf("message" to "Code 1234 FA+9qCX9VSu"), jsEvents().last())
        // Letting MAX_TIMEOUT pass after a message arrived does not stop the service.
        ShadowLooper.idleMainLooper(CodeVerifierService.MAX_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
        assertFalse(shadowOf(service.get()).isStoppedBySelf)

        intercom.stopListenSms()
        // stopListenSms sends the service another start intent, and handling it stops the service.
        service.withIntent(startedService(CodeVerifierService::class.java)).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()

        // A service that receives no SMS stops itself once MAX_TIMEOUT has passed.
        val waiting = Robolectric.buildService(CodeVerifierService::class.java, start).create().startCommand(0, 1)
        ShadowLooper.idleMainLooper(CodeVerifierService.MAX_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
        assertTrue(shadowOf(waiting.get()).isStoppedBySelf)
    }

    @Test
    fun appSignatureIsTheSmsRetrieverHash() {
        // Sets a fixed signature so the expected hash can be computed here.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0a1b"))
        val promise = JsPromise()
        intercom.getAppSignature(promise)
        // Hashes the package name, a space and the signature's string form with SHA-256.
        val digest = MessageDigest.getInstance("SHA-256").digest("com.sollazo 0a1b".toByteArray())
        // The first 9 bytes (72 bits) encode to 12 Base64 characters, and the first 11 are kept.
        assertEquals(Base64.getEncoder().withoutPadding().encodeToString(digest.copyOf(9)).take(11), promise.value)
    }

    @Test
    fun intercomsAndWidgetSettingsStoredWidgetsRefreshedOnChange() {
        // Intercoms arrive as a JSON array string. Saving stores them and updates all three
        // widgets.
        intercom.saveIntercoms("""[{"id":"11","name":"Gate"}]""")
        assertEquals(listOf("Gate"), SharedPrefs.getIntercoms(app).map { it.name })
        assertEquals(allWidgets, widgetUpdates())

        intercom.saveWidgetSettings("11", false)
        val settings = JsPromise().also { intercom.getWidgetSettings(it) }
        // Widget settings go back to JS keyed by intercom id.
        assertEquals(mapOf("11" to false), (settings.value as ReadableMap).toHashMap())
        // Called only to reset the update baseline before the blocked-flag checks.
        widgetUpdates()

        intercom.setCompanyIsBlocked(true)
        assertEquals(allWidgets, widgetUpdates())
        intercom.setCompanyIsBlocked(true)
        // Setting the flag to the value it already holds sends no widget updates.
        assertTrue(widgetUpdates().isEmpty())
        assertTrue(SharedPrefs.companyIsBlocked(app))
    }

    @Test
    fun widgetPinnedInEachSizeOnceAndShortcutsUpdated() {
        val widgets = AppWidgetManager.getInstance(app)
        // Turned on so isPinWidgetSupported resolves true and pin requests can succeed.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true)
        assertEquals(true, JsPromise().also { intercom.isPinWidgetSupported(it) }.value)
        // Types 1, 2 and 3 map to the small, medium and big widgets, each with its configure
        // activity.
        mapOf(1 to (IntercomWidgetSmall::class.java to WidgetConfigureSmall::class.java),
            2 to (IntercomWidgetMedium::class.java to WidgetConfigureMedium::class.java),
            3 to (IntercomWidgetBig::class.java to WidgetConfigureActivity::class.java)
        ).forEach { (type, classes) ->
            // the user removed the widget pinned before
            ReflectionHelpers.getField<MutableMap<*, *>>(shadowOf(widgets), "widgetInfos").clear()
            assertEquals(true, JsPromise().also { intercom.pinWidgetOnMainScreen(type, it) }.value)
            // Exactly one widget of that class exists after pinning.
            assertEquals(1, widgets.getAppWidgetIds(ComponentName(app, classes.first)).size)
            // The last activity started must be the matching configure activity. Earlier started
            // activities are drained first.
            assertEquals(classes.second.name, generateSequence { shadowOf(app).nextStartedActivity }.last().component!!.className)
        }
        // With the widget from the last round still in place, another pin request rejects.
        assertEquals("E_WIDGET_PIN_ERROR", JsPromise().also { intercom.pinWidgetOnMainScreen(1, it) }.error)

        intercom.saveIntercoms((1..5).joinToString(",", "[", "]") { """{"id":"$it","name":"Door $it"}""" })
        assertEquals(true, JsPromise().also { intercom.updateShortcuts(it) }.value)
        val shortcuts = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts
        // With five intercoms saved, four dynamic shortcuts are published, for ids 1 to 4, each
        // intent carrying intercomId.
        assertEquals(listOf("1", "2", "3", "4"), shortcuts.sortedBy { it.id }.map { it.intent!!.getStringExtra("intercomId") })
    }

    @Test
    fun smallJobs() {
        intercom.show("Saved", 0)
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        assertEquals(true, JsPromise().also { intercom.isPackageInstalled("com.sollazo", it) }.value)
        assertEquals(false, JsPromise().also { intercom.isPackageInstalled("com.example.none", it) }.value)

        intercom.openAdditionalSettings()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.sollazo", settings.dataString)

        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            versionName = "2.4.1"
            longVersionCode = 241
        }
        val version = JsPromise().also { intercom.getVersionInfo(it) }.value as ReadableMap
        // versionCode comes back as an int taken from longVersionCode.
        assertEquals(mapOf("versionCode" to 241, "versionName" to "2.4.1"), version.toHashMap())

        intercom.logException("door timeout")
        // logException records the message in the Crashlytics log.
        assertEquals("door timeout", FirebaseCrashlytics.getInstance().logs.last())
        intercom.logMessage("js", "door opened")
        // logMessage writes through Loggy asynchronously, so the test polls until a line ends with
        // the tag and message, separated by a tab.
        eventually { runBlocking { Loggy.provideLoggyClient().getLogs() }.orEmpty().any { it.endsWith("\tjs\tdoor opened") } }
    }

    @Test
    fun openDoorMetricAndEventReachTheSurveyServer() {
        repeat(10) { intercom.incrementOpenDoorsMetricCounter() }
        // After ten increments the open-door metric reports finished, and clearing resets it.
        assertEquals(true, JsPromise().also { intercom.isOpenDoorMetricFinished(it) }.value)
        intercom.clearOpenDoorsMetric()
        assertEquals(false, JsPromise().also { intercom.isOpenDoorMetricFinished(it) }.value)

        // A second stub server on the port of the survey URL's system property.
        val survey = StubServers.start(URI(System.getProperty("sollazo.survey.url")).port, Paths.get("stubs/servers/data.json"))
        try {
            // The server came up after the app: the poll SDK waits for the network, which it
            // watches while the app is shown. Android reports a watched network that is up at once.
            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            // Counts network callbacks before showing the activity, so the wait below can spot the
            // one the survey SDK adds.
            val watching = shadowOf(connectivity).networkCallbacks.size
            Robolectric.buildActivity(MainActivity::class.java).setup()
            eventually { shadowOf(connectivity).networkCallbacks.size > watching }
            // Reports the network available to every registered callback so the SDK stops waiting.
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }

            intercom.registerOpenDoorEvent()
            // Firebase receives an event whose item_id names the open-door metric.
            assertEquals("tnps_metric_open_door", FirebaseAnalytics.getInstance(app).events.last().params.getString("item_id"))
            // Polls until the survey server has recorded the event.
            eventually { survey.lastSurveyEvents.orEmpty().contains("event_6a1a5b20-15b9-4f6f-8804-567e08a565e5") }
        } finally {
            // Stopped in finally so a failed wait does not leave the port taken for later tests.
            survey.stop()
        }
    }
}
