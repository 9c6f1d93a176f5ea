/*
 * On process start, the app sets up dependency lookup, logging, analytics and crash reporting,
 * then installs a crash handler. After that it starts tnps and registers the door-open and
 * duration metrics. Its React Native host builds the four package instances each time it is asked
 * for them.
 */
package com.sollazo

import android.app.Application
import android.content.Intent
import com.belrofen.grandstream.RNReactNativeGrandstreamPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.sollazo.di.Inject
import com.sollazo.loggy.Loggy
import com.sollazo.loggy.LoggySettings
import com.sollazo.modules.analytic.AnalyticNativePackage
import com.sollazo.modules.analytic.MtsAnalytics
import com.sollazo.modules.intercom.IntercomNativePackage
import com.sollazo.modules.tnps.metric.MetricManager
import com.sollazo.modules.tnps.metric.metrics.DoorOpenMetric
import com.sollazo.modules.tnps.metric.metrics.DurationMetric
import com.sollazo.modules.tnps.metric.repo.MetricRepo
import com.sollazo.ui.CrashActivity
import org.devio.rn.splashscreen.SplashScreenReactPackage

/** The log upload server; the setting points runs and tests at another one. */
private val LOG_URL = System.getProperty("sollazo.log.url", "https://logs.example/")

/**
 * The app's start: sets up what the modules read before use and lists the React Native packages.
 */
class MainApplication : Application(), ReactApplication {

    private val reactNativeHost = object : ReactNativeHost(this) {
        // Each package here adds native modules to the JS side; removing one removes its module.
        override fun getPackages(): List<ReactPackage> = listOf(
            AnalyticNativePackage(),
            IntercomNativePackage(),
            RNReactNativeGrandstreamPackage(),
            SplashScreenReactPackage()
        )
    }

    override fun getReactNativeHost(): ReactNativeHost = reactNativeHost

    override fun onCreate() {
        super.onCreate()
        // This must run first, because every Inject.provide call below and in the crash handler
        // goes through it.
        Inject.setup(this)
        Loggy.init(this, LoggySettings(this, LOG_URL))
        MtsAnalytics.init(this)
        Inject.provideCrashlytic().init()
        // The handler is installed only after crash reporting is set up, so it can log through
        // provideCrashlytic.
        showCrashScreenOnUncaughtException()

        val tnps = Inject.provideTnps()
        tnps.start()
        val metricRepo = MetricRepo(this)
        val durationMetric = DurationMetric(this, tnps, metricRepo)
        MetricManager.registerMetric(DoorOpenMetric(metricRepo))
        MetricManager.registerMetric(durationMetric)
        // Counts once per process start, after both metrics are registered with MetricManager.
        durationMetric.increment()
    }

    /** A crash is recorded and CrashActivity (in its own process) is shown before the app dies. */
    private fun showCrashScreenOnUncaughtException() {
        // The handler in place before this one is kept so that each crash is passed on to it after
        // the crash screen is started.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Inject.provideCrashlytic().logCustomThrowable(throwable)
            startActivity(Intent(this, CrashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            // With no earlier handler, nothing more runs here after the activity start.
            previous?.uncaughtException(thread, throwable)
        }
    }
}
