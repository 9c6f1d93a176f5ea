/*
 * Configuration screen for an intercom unlock widget: it lists intercoms from the presenter, saves
 * every selection change at once, and finishes with RESULT_OK after drawing the widget. Subclasses
 * supply the selection limit and the widget class that draws it. Back, the close icon, the
 * unauthorized path and first-run auto-selection all end in createWidget.
 */
package com.sollazo.widgets.intercomUnlock

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.ListView

import com.sollazo.R
import com.sollazo.utils.SharedPrefs
import com.sollazo.widgets.intercomUnlock.adapter.IntercomListAdapter
import com.sollazo.widgets.intercomUnlock.dto.IntercomContainer
import com.sollazo.widgets.intercomUnlock.presenter.IntercomWidgetPresenter

open class WidgetConfigureActivity : Activity(),
   IntercomListAdapter.OnChangeListener,
   IntercomWidgetContract.View {

   private lateinit var adapter: IntercomListAdapter
   private lateinit var presenter: IntercomWidgetContract.Presenter
   private lateinit var intercomListView: ListView
   private lateinit var closeWindowImageView: ImageView

   /**
    * Stays 0 until onCreate reads the intent; 0 equals INVALID_APPWIDGET_ID, which onDestroy
    * checks.
    */
   private var mAppWidgetId = 0

   /**
    * Back creates the widget with RESULT_OK, so the CANCELED result set in onCreate stands only
    * when onCreate bails on a missing id.
    */
   override fun onBackPressed() {
      createWidget()
   }

   private fun createWidget() {

      val ctx = this@WidgetConfigureActivity
      val appWidgetManager = AppWidgetManager.getInstance(ctx)

      // Drawn with the subclass's widget class before the result is returned.
      widgetSettingsInstance.updateAppWidget(ctx, appWidgetManager, mAppWidgetId)

      val resultValue = Intent().apply {
         putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId)
      }

      setResult(RESULT_OK, resultValue)
      finish()
   }

   override fun onDestroy() {
      super.onDestroy()
      if (mAppWidgetId != 0) {
         val appWidgetManager = AppWidgetManager.getInstance(this)
         // Asks the host to reload the widget's buttonsList collection so it reflects the saved
         // selection.
         appWidgetManager.notifyAppWidgetViewDataChanged(mAppWidgetId, R.id.buttonsList)
      }
   }

   /**
    * Returns a new instance on each access; the base screen draws the big widget.
    */
   protected open val widgetSettingsInstance: IntercomWidgetBase
      get() = IntercomWidgetBig()

   override fun onCreate(icicle: Bundle?) {
      super.onCreate(icicle)

      // Set the result to CANCELED.  This will cause the widget host to cancel
      // out of the widget placement if the user presses the back button.
      setResult(RESULT_CANCELED)

      setContentView(R.layout.intercom_widget_with_settings_configure)

      intercomListView = findViewById(R.id.intercomList)
      closeWindowImageView = findViewById(R.id.closeWindow)

      closeWindowImageView.setOnClickListener {
         createWidget()
      }

      mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
         AppWidgetManager.INVALID_APPWIDGET_ID)

      // If they gave us an intent without the widget id, just bail.
      if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
         finish()
         return
      }

      // The adapter must exist first: presenter.start immediately calls updateItems, which uses
      // the adapter.
      setupAdapter()
      setupPresenter()

      // Without authorization the list is not offered; items are saved as loaded and the widget is
      // created at once.
      if (!SharedPrefs.isAuthorized(this)) {
         presenter.saveItems()
         createWidget()
         return
      }
      setupDefaults()
   }

   private fun setupDefaults() {
      val items = presenter.items

      // The base limit of 0 disables auto-selection, leaving the user to choose.
      if (limit <= 0) return

      // Example with the small screen, limit 1: on first run one unlockable intercom is selected,
      // saved and the screen closes; two intercoms keep the list open.
      if (presenter.isFirstRun && items.isNotEmpty()) {
         if (items.size <= limit) {
            for (i in items) i.mSelected = true
            presenter.saveItems()
            createWidget()
         }
      }
   }

   private fun setupPresenter() {
      val repository = IntercomRepository(this, mAppWidgetId)
      presenter = IntercomWidgetPresenter(this, repository)
      presenter.start()
   }

   private fun setupAdapter() {
      adapter = IntercomListAdapter(this, limit)
      intercomListView.adapter = adapter
   }

   /**
    * The changed container is not used; the whole list held by the presenter is saved.
    */
   override fun change(container: IntercomContainer?) {
      presenter.saveItems()
   }

   override fun updateItems(containers: List<IntercomContainer>) {
      adapter.updateItems(containers)
   }

   protected open val limit: Int
      get() = 0
}
