/*
 * Gives the widget's collection view a RemoteGridViewAdapter and passes along the intent so the
 * adapter knows its widget id.
 */
package com.sollazo.widgets.intercomUnlock

import android.content.Intent
import android.widget.RemoteViewsService

class IntercomGridViewService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return RemoteGridViewAdapter(this.applicationContext, intent)
    }
}
