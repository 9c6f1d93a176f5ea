/*
 * Starts the app under Robolectric with native graphics, the way the launcher would: the
 * manifest's MainApplication, then the package's launch intent taken through a full activity
 * setup. It checks that metrics exist after application start, that four native modules are in the
 * React instance, that the intercom module reports foreground, and that the splash dialog shows
 * the app name. It then prints a summary and saves a PNG of the activity with the splash drawn on
 * top.
 */
package com.sollazo

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belrofen.grandstream.RNReactNativeGrandstreamModule
import com.facebook.react.ReactActivity
import com.sollazo.modules.analytic.AnalyticNativeModule
import com.sollazo.modules.intercom.IntercomNativeModule
import com.sollazo.modules.tnps.metric.Constants
import com.sollazo.modules.tnps.metric.MetricManager
import com.sollazo.ui.MainActivity
import org.devio.rn.splashscreen.SplashScreenModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app as Android does: the manifest's application, then the launcher's intent. Prints
 * what the screen shows and draws it to target/start-screen.png (this is the README's start command).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun startsFromLauncherWithSplash() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // Both metrics must exist before any activity is built, which means they are registered
        // while the application is created.
        assertNotNull(MetricManager.getMetric(Constants.METRIC_DOOR_OPEN_COUNT))
        assertNotNull(MetricManager.getMetric(Constants.METRIC_INSTALL_DURATION))

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // setup runs create, start, postCreate, resume and visible, so the activity is resumed and
        // laid out before the checks.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

        val instanceManager = app.reactNativeHost.reactInstanceManager
        // getNativeModule gives null for a module that is not registered, and the simple name
        // labels the one that failed.
        listOf(AnalyticNativeModule::class.java, IntercomNativeModule::class.java,
            RNReactNativeGrandstreamModule::class.java, SplashScreenModule::class.java
        ).forEach { assertNotNull(it.simpleName, instanceManager.getNativeModule(it)) }
        assertTrue(IntercomNativeModule.isForeground)

        // The most recently shown dialog is taken as the splash, so a dialog shown later would
        // take its place here.
        val splash: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(splash.isShowing)
        val texts = texts(splash.window!!.decorView)
        assertTrue(texts.contains(app.getString(R.string.app_name)))

        println("Started ${app.javaClass.name}; ${activity.javaClass.name} resumed " +
            "(React component '${(activity as ReactActivity).reactActivityDelegate.loadedAppKey}'), " +
            "splash showing: $texts")
        screenshot(activity.window.decorView, splash.window!!.decorView)
    }

    /**
     * Collects text depth-first in child order. Views that are neither a TextView nor a ViewGroup
     * add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screenshot(vararg layers: View) {
        // The bitmap takes its size from the first layer, the activity's decor view, and the
        // splash is drawn over it from the same origin.
        val bitmap = Bitmap.createBitmap(layers[0].width, layers[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        layers.forEach { it.draw(canvas) }
        // The relative path resolves against the working directory, and outputStream throws if the
        // target directory is absent.
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen drawn to ${file.absolutePath}")
    }
}
