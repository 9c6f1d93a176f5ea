/*
 * Supplies one row per saved intercom of a single widget instance to that widget's collection
 * view. The widget id comes from the service intent. onCreate builds the IntercomRepository and
 * loads the list, and onDataSetChanged reloads it whenever IntercomWidgetBase calls
 * notifyAppWidgetViewDataChanged. Each row shows the intercom name, and a green button while
 * SelectedItemsQueue holds that widget and intercom pair.
 */
package com.sollazo.widgets.intercomUnlock

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.sollazo.R
import com.sollazo.dto.Intercom

class RemoteGridViewAdapter(private val context: Context, intent: Intent) :
    RemoteViewsService.RemoteViewsFactory {
    private var mIntercoms: List<Intercom>? = null
    private var mAppWidgetId: Int
    /**
     * Set in onCreate, which the framework calls before onDataSetChanged, so reloads always find
     * it initialised.
     */
    private lateinit var mIntercomRepository: IntercomRepository

    init {
        mAppWidgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )
    }

    override fun onCreate() {
        mIntercomRepository = IntercomRepository(context, mAppWidgetId)
        mIntercoms = mIntercomRepository.selectedIntercoms
    }

    override fun onDataSetChanged() {
        mIntercoms = mIntercomRepository.selectedIntercoms
    }

    override fun onDestroy() {}

    override fun getCount(): Int {
        // A list that was never loaded counts as empty.
        return if (mIntercoms == null) 0 else mIntercoms!!.size
    }

    override fun getViewAt(position: Int): RemoteViews? {

        val selectedIntercoms = mIntercoms
        if (selectedIntercoms == null) {
            return null
        }


        // position will always range from 0 to getCount() - 1.
        val intercom = selectedIntercoms[position]
        val rv = RemoteViews(context.packageName, R.layout.widget_unlock_item)
        rv.setTextViewText(R.id.description, intercom.name)

        // The same id keys the queue lookup and the click extra; the !! throws if a saved intercom
        // has no id.
        if (SelectedItemsQueue.has(mAppWidgetId, intercom.id!!)) {
            rv.setImageViewResource(R.id.unlockBtn, R.drawable.unlock_btn_green)
        } else {
            rv.setImageViewResource(R.id.unlockBtn, R.drawable.unlock_btn_background)
        }

        // Next, set onClickFillInIntent for indivitual item
        val fillInIntent = Intent()
        // These extras are merged into the collection's click template when the button is tapped,
        // so IntercomWidgetBase.onReceive gets both ids.
        fillInIntent.putExtra(IntercomWidgetBase.INTERCOM_PARAM, intercom.id)
        fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId)

        rv.setOnClickFillInIntent(R.id.unlockBtn, fillInIntent)
        return rv
    }

    override fun getLoadingView(): RemoteViews? {
        // Placeholder shown while a row loads: the item layout with no name or button state set.
        return RemoteViews(context.packageName, R.layout.widget_unlock_item)
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions and hasStableIds is false, so the host does not match rows across
        // reloads by id.
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }
}
