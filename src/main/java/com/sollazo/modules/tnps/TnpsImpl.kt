/*
 * Wraps TnpsSdkImpl behind ITnps. start must run first: it creates the SDK, builds AppData from
 * the stored phone number and the persistent token, and starts the SDK with handleLaunchPoll as
 * its link callback. Before start, stop, resume and launch do nothing, while registerEvent throws.
 * setPhoneNumber stores digits only and forwards them to a started SDK.
 */
package com.sollazo.modules.tnps

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import com.sollazo.modules.analytic.Constants
import com.sollazo.modules.analytic.MtsAnalytics
import com.sollazo.modules.analytic.event.SelectContentEvent
import com.sollazo.ui.WebViewActivity
import com.ru.stream.mtsquestionnaire.TnpsSdkImpl
import com.ru.stream.mtsquestionnaire.data_models.AppData

import timber.log.Timber

private const val TEST_PHONE_NUMBER = "79110000000"
private const val TNPS_APP_ID = "TNPS_APP_ID_PLACEHOLDER"

class TnpsImpl constructor(
        private val tnpsRepository: TnpsRepository,
        private val context: Context,
) : ITnps {

    /**
     * Stays null until start runs, and each call to start replaces it with a new SDK instance.
     */
    private var tNps: TnpsSdkImpl? = null

    override fun start() {
        tNps = TnpsSdkImpl(context, false)

        // The test phone number is only used for the dev flavor
        val appData = if ("stable" == "dev") {
            TEST_PHONE_NUMBER
        } else {
            tnpsRepository.phoneNumber
        }.let { phone: String? ->
            Timber.d("phoneNumber: $TEST_PHONE_NUMBER, appId: $TNPS_APP_ID")
            AppData(
                    TNPS_APP_ID,
                    tnpsRepository.token,
                    phone,
                    null,
                    "Android",
                    Build.VERSION.RELEASE,
                    "1.1.7"
            )
        }
        // handleLaunchPoll is passed as a function reference, which the SDK calls with a link that
        // opens in WebViewActivity.
        tNps!!.start(appData, ::handleLaunchPoll)
        Timber.d("Tnps started!!!")
    }

    private fun handleLaunchPoll(link: String) {
        val intent = Intent(context, WebViewActivity::class.java).apply {
            data = Uri.parse(link)
            // FLAG_ACTIVITY_NEW_TASK is required because context need not be an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        MtsAnalytics.logEvent(SelectContentEvent.create(Constants.TNPS_START_INTERVIEW))
        context.startActivity(intent)
        Timber.d("handleLaunchPoll with $link")
    }

    override fun stop() {
        Timber.d("stop")
        tNps?.stop()
    }

    override fun resume() {
        Timber.d("resume")
        tNps?.resume()
    }

    override fun launch() {
        Timber.d("launch")
        tNps?.showPoll()
    }

    override fun registerEvent(eventId: String) {
        Timber.d("register event with id: $eventId")
        // Unlike the other calls, this one throws NullPointerException when start has not run.
        tNps!!.registerEvent(eventId)
    }

    override fun setPhoneNumber(phone: String) {
        // Keeps digits only, so "+1 (234) 567-89" becomes "123456789". An unchanged number skips
        // both the write and the SDK call.
        val phoneNumber = phone.replace("[^\\d]".toRegex(), "")
        if (tnpsRepository.phoneNumber != phoneNumber) {
            tnpsRepository.phoneNumber = phoneNumber
            tNps?.setCurrentMsisdnMain(phoneNumber)
        }
    }
}
