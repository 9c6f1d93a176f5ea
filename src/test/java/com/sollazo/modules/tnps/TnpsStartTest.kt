package com.sollazo.modules.tnps

import android.os.Build
import com.google.gson.Gson
import com.sollazo.di.Inject
import com.ru.stream.mtsquestionnaire.TnpsSdkImpl
import com.ru.stream.mtsquestionnaire.connections.TnpsNetworkCallback
import com.ru.stream.mtsquestionnaire.data_models.AppData
import com.sollazo.modules.app
import com.sollazo.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

/** The poll SDK as the app starts it; the survey server comes up after the app. */
@RunWith(RobolectricTestRunner::class)
class TnpsStartTest {
    private fun sdkWatchers() = shadowOf(connectivity).networkCallbacks.filterIsInstance<TnpsNetworkCallback>().size

    @Test
    fun asksForConfigOnceWithAppDataWhenNetworkReturns() {
        idle() // the start's request found no server: the SDK waits for the network
        Inject.provideTnps().setPhoneNumber("+7 (911) 234-56-78")
        val survey = startSurvey()
        try {
            val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
            idle()
            assertEquals(1, sdkWatchers())
            networkReturns()
            idle()
            Inject.provideTnps().registerEvent("event_other")
            networkReturns()
            idle()

            val appData = mapOf("app_id" to "TNPS_APP_ID_PLACEHOLDER", "token" to TnpsRepositoryImpl(app).token,
                "main" to "79112345678", "os" to "Android", "os_version" to Build.VERSION.RELEASE, "release_version" to "1.1.7")
            assertEquals(Gson().toJsonTree(appData), survey.surveyConfigRequests.single().get("metadata"))

            screen.pause().stop()
            idle()
            assertEquals(0, sdkWatchers())
        } finally {
            survey.stop()
        }
    }
}

/** Alone in its JVM: a second poll SDK beside the app's. */
@RunWith(RobolectricTestRunner::class)
class TnpsMsisdnTest {
    @Test
    fun msisdnSetRightAfterStartIsKept() {
        val sdk = TnpsSdkImpl(app)
        val busy = CountDownLatch(1)
        sdk.sdkHandler.post { busy.await() } // the SDK thread has not reached start's block yet
        sdk.start(AppData("app", "token", null, null, "Android", "15", "1.1.7")) {}
        sdk.setCurrentMsisdnMain("79112345678")
        busy.countDown()
        shadowOf(sdk.sdkHandler.looper).idle()
        assertEquals("79112345678", sdk.repository.appData!!.msisdnMain)
    }
}
