/*
 * Home-screen widget provider that shows a list of intercom buttons and opens an intercom when one
 * is tapped. Rendering goes through WidgetLayoutRender, which is given the subclass's
 * configuration activity. A tap arrives as an UNLOCK_ACTION broadcast with the widget id and the
 * intercom id. The pair is added to SelectedItemsQueue, the list is redrawn so the adapter shows
 * that button green, and a background thread sends the unlock request. On success the mark is
 * cleared after one second. On failure it is cleared at once, with a vibration and a toast. While
 * a pair is queued, further taps on it are ignored.
 */
package com.sollazo.widgets.intercomUnlock

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.sollazo.R
import com.sollazo.utils.NetworkUtils
import com.sollazo.utils.RequestUtils
import com.sollazo.utils.VibratorUtils

open class IntercomWidgetBase : AppWidgetProvider() {
    /**
     * Main-thread handler: the unlock thread posts its queue changes, list redraws and toasts
     * here.
     */
    val uiHandler = Handler(Looper.getMainLooper())

    /**
     * Subclasses must override this; on the base class it throws NotImplementedError, so
     * updateAppWidget fails.
     */
    protected open fun getConfigureClassActivity(): Class<*> {
        throw NotImplementedError()
    }

    /**
     * A new renderer is built on each call, so no renderer state is shared between widget ids.
     */
    fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        val layoutRender = WidgetLayoutRender(context, appWidgetManager)
        layoutRender.setActivityClass(getConfigureClassActivity())
        layoutRender.renderWidget(appWidgetId)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
        }
    }


    /**
     * super.onReceive runs first so the standard widget broadcasts still reach onUpdate and the
     * other callbacks; the code below only adds tap and options-change handling.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
        if (intent === null) {
            return
        }

        // Broadcasts without a single widget id stop here after super has handled them. An example
        // is the update broadcast from IntercomWidgetManager, which carries EXTRA_APPWIDGET_IDS
        // instead.
        val appWidgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return
        }
        val appWidgetManager = AppWidgetManager.getInstance(context)

        when (intent.action) {
            // A tap whose intent has no intercom id extra is ignored.
            UNLOCK_ACTION -> intent.getStringExtra(INTERCOM_PARAM)?.let { intercomId ->
                handleUnlock(intercomId, appWidgetId, appWidgetManager, context)
            }
            // When a widget's options change, only that widget is re-rendered.
            AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED -> {
                updateAppWidget(context, appWidgetManager, appWidgetId)
            }
        }
    }

    private fun handleUnlock(
        intercomId: String,
        appWidgetId: Int,
        appWidgetManager: AppWidgetManager,
        context: Context
    ) {
        // Ignores repeat taps while a request for the same widget and intercom is still pending.
        if (SelectedItemsQueue.has(appWidgetId, intercomId)) {
            return
        }
        // When offline, nothing is queued or sent; the user only gets a vibration and the error
        // toast.
        if (NetworkUtils.isOnline(context)) {
            // The pair is marked before the redraw so the adapter's next getViewAt draws this
            // button green.
            SelectedItemsQueue.add(appWidgetId, intercomId)
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.buttonsList)

            // The request runs off the main thread, where broadcast receivers are called.
            Thread {
                val response = RequestUtils(context).unlockIntercom(intercomId)
                // Success means the response message is exactly "OK". A null response or any other
                // text counts as failure.
                if (response?.message() == "OK") {
                    uiHandler.postDelayed({
                        SelectedItemsQueue.remove(appWidgetId, intercomId)
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.buttonsList)
                    }, 1000) // чтоб кнопка показалось зеленой 1с
                } else {
                    // The mark is cleared at once on failure, so the button goes back to normal
                    // and accepts taps again.
                    VibratorUtils(context).vibrate(100)
                    uiHandler.post {
                        SelectedItemsQueue.remove(appWidgetId, intercomId)
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.buttonsList)
                        Toast.makeText(
                            context,
                            context.getString(R.string.widget_error_message),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }.start()
        } else {
            VibratorUtils(context).vibrate(100)
            uiHandler.post {
                Toast.makeText(
                    context,
                    context.getString(R.string.widget_error_message),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }


    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    companion object {
        const val UNLOCK_ACTION = "com.sollazo.IntercomWidgetWithSettings.UNLOCK_ACTION"
        const val INTERCOM_PARAM = "intercomId"
        const val TAG = "AbstractIntercomWidget"

        @JvmStatic
        fun createUnlockIntent(context: Context, appWidgetId: Int): Intent {
            // Always targets IntercomWidgetMedium, whichever subclass calls this, and carries no
            // intercom id.
            val intent = Intent(context, IntercomWidgetMedium::class.java)
            intent.action = UNLOCK_ACTION
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            return intent
        }
    }
}
