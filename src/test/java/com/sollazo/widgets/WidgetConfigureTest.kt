/*
 * Opens each configure screen for a newly bound widget id and checks its intercom list, its
 * selection limit and the result it returns. The screens list the intercoms saved by intercoms()
 * and store the selection in IntercomRepository under the widget id, which selected() reads back.
 * assertKept() checks that a screen finished with RESULT_OK and the same id, as the home screen
 * requires to keep a widget it is configuring.
 */
package com.sollazo.widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.sollazo.R
import com.sollazo.dto.AccountSettings
import com.sollazo.utils.SharedPrefs
import com.sollazo.widgets.intercomUnlock.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The configure screens as the home screen opens them for a widget just placed. */
@RunWith(RobolectricTestRunner::class)
class WidgetConfigureTest {
    private val app = RuntimeEnvironment.getApplication()
    private val awm = AppWidgetManager.getInstance(app)
    private var nextId = 1

    @Before
    fun signIn() {
        SharedPrefs.setAccountSettings(app, AccountSettings().setToken("token-1").setUserId("user-1"))
        // intercom-13 is appended without canUnlock each time, and the screens list only the
        // unlockable ones.
        intercoms("intercom-11", "intercom-12", "intercom-14")
    }

    /** JS's intercom list: [ids] that can unlock, then intercom-13 that can't. */
    private fun intercoms(vararg ids: String) = SharedPrefs.saveIntercoms(app, ids.joinToString(",", "[", ",{\"id\":\"intercom-13\"}]") {
        """{"id":"$it","name":"Домофон ${it.takeLast(2)}","canUnlock":true}""" })

    private fun open(screen: Class<out Activity>, provider: Class<*>): Activity {
        val id = nextId++
        shadowOf(awm).bindAppWidgetId(id, ComponentName(app, provider))
        // The screen gets only ACTION_APPWIDGET_CONFIGURE and the id, as the home screen sends it.
        return Robolectric.buildActivity(screen, Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(EXTRA_APPWIDGET_ID, id))
            .setup().get()
    }

    /**
     * Rows are the ListView's laid-out children, so only rows on screen are counted.
     */
    private val Activity.rows get() = findViewById<ListView>(R.id.intercomList).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
    private val Activity.names get() = rows.map { it.findViewById<TextView>(R.id.intercomName).text.toString() }
    private val Activity.checked get() = rows.map { it.findViewById<SwitchCompat>(R.id.intercomToggleButton).isChecked }
    /**
     * Reads the id back from the screen's own launch intent, or 0 if it is absent.
     */
    private val Activity.widgetId get() = intent.getIntExtra(EXTRA_APPWIDGET_ID, 0)
    private fun Activity.selected() = IntercomRepository(this, widgetId).selectedIntercoms.map { it.id }

    private fun Activity.assertKept() {
        assertTrue(isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        assertEquals(widgetId, shadowOf(this).resultIntent.getIntExtra(EXTRA_APPWIDGET_ID, 0))
    }

    private fun Activity.toggle(row: Int) {
        rows[row].findViewById<View>(R.id.intercomToggleButton).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun limitDropsOldestSelection() {
        val medium = open(WidgetConfigureMedium::class.java, IntercomWidgetMedium::class.java)
        assertFalse(medium.isFinishing)
        assertEquals(listOf("Домофон 11", "Домофон 12", "Домофон 14"), medium.names)
        assertEquals(listOf(false, false, false), medium.checked)
        // Medium keeps two, so selecting a third drops the oldest, intercom-11.
        medium.toggle(0); medium.toggle(1); medium.toggle(2)
        assertEquals(listOf(false, true, true), medium.checked)
        assertEquals(listOf("intercom-12", "intercom-14"), medium.selected())
        // Saved ids follow list order, not click order: intercom-11, selected after intercom-14,
        // still comes first.
        medium.toggle(1); medium.toggle(0)
        assertEquals(listOf("intercom-11", "intercom-14"), medium.selected())
        // Closing returns OK, and the widget's view now holds the button grid.
        medium.findViewById<View>(R.id.closeWindow).performClick()
        medium.assertKept()
        assertNotNull(shadowOf(awm).getViewFor(medium.widgetId).findViewById(R.id.buttonsList))

        val small = open(WidgetConfigureSmall::class.java, IntercomWidgetSmall::class.java)
        // Small keeps one, so selecting intercom-14 after intercom-11 leaves only intercom-14.
        small.toggle(0); small.toggle(2)
        assertEquals(listOf("intercom-14"), small.selected())

        val big = open(WidgetConfigureActivity::class.java, IntercomWidgetBig::class.java)
        // Big keeps all three selections.
        big.toggle(0); big.toggle(1); big.toggle(2)
        assertEquals(listOf("intercom-11", "intercom-12", "intercom-14"), big.selected())
        // Back keeps the widget the same way close does.
        big.onBackPressed()
        big.assertKept()
    }

    @Test
    fun firstRunSelectsAllThatFitAndCloses() {
        // With exactly two unlockable intercoms, the medium screen selects both and finishes on
        // its first opening. Small, which keeps one, stays open.
        intercoms("intercom-11", "intercom-12")
        val medium = open(WidgetConfigureMedium::class.java, IntercomWidgetMedium::class.java)
        medium.assertKept()
        assertEquals(listOf("intercom-11", "intercom-12"), medium.selected())
        assertFalse(open(WidgetConfigureSmall::class.java, IntercomWidgetSmall::class.java).isFinishing)

        // a later opening is no first run; JS's visibility setting hides an intercom from the widgets
        SharedPrefs.saveWidgetSettings(app, mapOf("intercom-12" to false))
        // Reusing medium's intent opens the same widget id again, now with a saved selection.
        val again = Robolectric.buildActivity(WidgetConfigureMedium::class.java, medium.intent).setup().get()
        // intercom-12, hidden by the widget setting, is gone from the list and from the selection
        // saved on back.
        assertEquals(listOf("Домофон 11"), again.names)
        assertEquals(listOf(true), again.checked)
        again.onBackPressed()
        again.assertKept()
        assertEquals(listOf("intercom-11"), again.selected())
    }

    @Test
    fun signedOutSavesAndCloses() {
        // Signed out, the screen finishes at once. isSettingsExists shows that it saved an empty
        // selection.
        SharedPrefs.setAccountSettings(app, null)
        val small = open(WidgetConfigureSmall::class.java, IntercomWidgetSmall::class.java)
        small.assertKept()
        assertTrue(IntercomRepository(app, small.widgetId).isSettingsExists)
        assertTrue(small.selected().isEmpty())
    }
}
