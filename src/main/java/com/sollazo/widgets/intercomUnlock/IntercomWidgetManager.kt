/*
 * Forces a redraw of every placed intercom widget of all three sizes by sending each provider
 * class its own update broadcast.
 */
package com.sollazo.widgets.intercomUnlock

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

object IntercomWidgetManager {
    @JvmStatic
    fun updateWidgets(context: Context) {
        updateWidgetByClass(context, IntercomWidgetBig::class.java)
        updateWidgetByClass(context, IntercomWidgetSmall::class.java)
        updateWidgetByClass(context, IntercomWidgetMedium::class.java)
    }

    private fun updateWidgetByClass(context: Context, clazz: Class<*>) {
        // Ids are fetched per provider class, so each broadcast lists only that class's widgets;
        // an empty array is still sent when none are placed.
        val appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
            ComponentName(
                context, clazz
            )
        )
        // This explicit intent reaches only that provider, whose onUpdate renders each id.
        // IntercomWidgetBase.onReceive then returns, because the intent carries no single widget
        // id.
        val intent = Intent(context, clazz)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
        context.sendBroadcast(intent)
    }
}
