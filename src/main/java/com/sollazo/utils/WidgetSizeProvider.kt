package com.sollazo.utils

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.res.Configuration

class WidgetSizeProvider(private val context: Context) {
    private val appWidgetManager = AppWidgetManager.getInstance(context)

    /**
     * [width, height] of the placed widget in dp, for the current orientation. The launcher gives
     * the portrait size as min width and max height, the landscape size as max width and min
     * height. A widget the launcher has not sized yet gives 0.
     */
    fun getWidgetSize(appWidgetId: Int): IntArray {
        val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
        val isPortrait =
            context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        return if (isPortrait) {
            intArrayOf(
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
            )
        } else {
            intArrayOf(
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
            )
        }
    }
}
