/*
 * Hosts the three widget sizes in Robolectric's AppWidgetManager shadow and checks what each shows
 * and does in the signed-out, company-blocked, empty and listed states. It also checks unlocking
 * from grid items against StubServers. place() binds a new id, sets its minimum width, saves the
 * selection and hands the update broadcast to a fresh provider instance through deliver(). texts()
 * then reads the visible text of the host's view. grid() swaps in an adapter backed by
 * IntercomGridViewService's factory so items can be laid out and tapped, and button() reads the
 * unlock drawable after a data refresh.
 */
package com.sollazo.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetManager.*
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.RemoteViewsAdapter
import android.widget.RemoteViewsService
import android.widget.TextView
import com.sollazo.R
import com.sollazo.dto.AccountSettings
import com.sollazo.dto.Intercom
import com.sollazo.ui.MainActivity
import com.sollazo.utils.SharedPrefs
import com.sollazo.widgets.intercomUnlock.*
import com.sollazo.widgets.intercomUnlock.dto.IntercomContainer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import servers.StubServers
import java.net.URI
import java.nio.file.Paths
import java.time.Duration

/** The widgets as the home screen hosts them, signed in as user-1 of stubs/servers/data.json. */
@RunWith(RobolectricTestRunner::class)
class IntercomWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val awm = AppWidgetManager.getInstance(app)
    private val host = shadowOf(awm)
    /**
     * Widget ids start at 1 and go up by one per placed or bound widget in each test.
     */
    private var nextId = 1
    private lateinit var stub: StubServers

    @Before
    fun start() {
        SharedPrefs.setAccountSettings(app, AccountSettings().setToken("token-1").setUserId("user-1"))
        // intercom-13 has no canUnlock, and intercom-21 is the one the server refuses in
        // unlockFromItem.
        SharedPrefs.saveIntercoms(app, """[{"id":"intercom-11","name":"Подъезд 1","canUnlock":true},
            {"id":"intercom-12","name":"Подъезд 2","canUnlock":true},{"id":"intercom-13","name":"Калитка"},
            {"id":"intercom-21","name":"Чужой","canUnlock":true}]""")
        stub = StubServers.start(URI(System.getProperty("sollazo.api.url")).port, Paths.get("stubs/servers/data.json"))
    }

    @After
    fun stop() = stub.stop()

    /** Places a widget [width] dp wide with the configure screen's saved [selected] ids; the host sends the update. */
    private fun place(provider: Class<out AppWidgetProvider>, width: Int, vararg selected: String): Int {
        val id = nextId++
        host.bindAppWidgetId(id, ComponentName(app, provider))
        // The width is set before the update is delivered, so the first layout already sees it.
        resize(id, width)
        // With no ids, nothing is saved at all for the widget.
        if (selected.isNotEmpty()) IntercomRepository(app, id).saveItems(selected.map { IntercomContainer(Intercom(it), true) })
        deliver(provider, Intent(ACTION_APPWIDGET_UPDATE).putExtra(EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        return id
    }

    private fun resize(id: Int, width: Int) = awm.updateAppWidgetOptions(id, Bundle().apply { putInt(OPTION_APPWIDGET_MIN_WIDTH, width) })

    /** An explicit broadcast, as Android delivers it to a manifest receiver. */
    private fun deliver(provider: Class<out AppWidgetProvider>, intent: Intent) =
        provider.newInstance().onReceive(app, intent.setClass(app, provider))

    /**
     * Walks visible views depth-first: a hidden group hides all its children's text, and only
     * TextViews add text.
     */
    private fun texts(v: View): List<String> = if (v.visibility != View.VISIBLE) emptyList() else when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun view(id: Int) = host.getViewFor(id)
    private fun tap(id: Int, view: Int): Intent {
        view(id).findViewById<View>(view).performClick()
        return shadowOf(app).nextStartedActivity
    }

    /** The host's collection adapter: the grid service's items (marked collection items, as RemoteViewsService
     *  does and Robolectric's adapter doesn't, so that taps send the template) laid out in the widget's grid. */
    private fun grid(id: Int): Pair<GridView, RemoteViewsService.RemoteViewsFactory> {
        val grid = view(id).findViewById<GridView>(R.id.buttonsList)
        // The adapter's service intent is handed to IntercomGridViewService to build this widget's
        // factory.
        val intent = (grid.adapter as RemoteViewsAdapter).remoteViewsServiceIntent
        val factory = Robolectric.buildService(IntercomGridViewService::class.java, intent).create().get()
            .onGetViewFactory(intent).apply { onCreate() }
        grid.adapter = object : BaseAdapter() {
            override fun getCount() = factory.count
            override fun getItem(p: Int) = null
            override fun getItemId(p: Int) = p.toLong()
            // Each item is the factory's RemoteViews applied into the grid and flagged as a
            // collection child. The !! fails the test if the factory gives null for a position.
            override fun getView(p: Int, old: View?, parent: ViewGroup) = factory.getViewAt(p)!!
                .apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(app, parent)
        }
        // An exact 600 by 600 px measure and layout makes the grid create its child views, which
        // tapItem reaches with getChildAt.
        val size = MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY)
        grid.measure(size, size)
        grid.layout(0, 0, 600, 600)
        return grid to factory
    }

    private fun tapItem(grid: GridView, p: Int) {
        grid.getChildAt(p).findViewById<View>(R.id.unlockBtn).performClick()
        // Idling the main looper runs the work that the tap posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun RemoteViewsService.RemoteViewsFactory.button(p: Int): Int {
        // onDataSetChanged() runs first so the factory rereads its state and the drawable reflects
        // the latest tap.
        onDataSetChanged()
        return shadowOf(getViewAt(p)!!.apply(app, null).findViewById<ImageView>(R.id.unlockBtn).drawable).createdFromResId
    }

    private fun idleUntil(done: () -> Boolean) {
        // Makes up to 100 rounds: each advances the main looper 500 ms, checks, then sleeps 100 ms
        // for the server's thread. That is 50 s of looper time and about 10 s of real time before
        // it fails.
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); if (done()) return; Thread.sleep(100) }
        throw AssertionError("timed out")
    }

    @Test
    fun signedOutNarrowAndWide() {
        // Signed out, a 110 dp widget shows only the sign-in text and opens MainActivity. Widened
        // to 250 dp and sent OPTIONS_CHANGED, it shows the sollaZo header and an auth button.
        SharedPrefs.setAccountSettings(app, null)
        val id = place(IntercomWidgetSmall::class.java, 110)
        assertEquals(listOf(app.getString(R.string.widget_auth_require)), texts(view(id)))
        assertEquals(MainActivity::class.java.name, tap(id, R.id.widgetContainer).component!!.className)

        resize(id, 250)
        deliver(IntercomWidgetSmall::class.java, Intent(ACTION_APPWIDGET_OPTIONS_CHANGED).putExtra(EXTRA_APPWIDGET_ID, id))
        assertEquals("sollaZo", texts(view(id)).first())
        assertEquals(MainActivity::class.java.name, tap(id, R.id.authBtn).component!!.className)
    }

    @Test
    fun companyBlockedReachesAllSizes() {
        // The big widget is placed with no selection, yet the block text still reaches it.
        val ids = listOf(place(IntercomWidgetSmall::class.java, 110, "intercom-11"),
            place(IntercomWidgetMedium::class.java, 250, "intercom-11"), place(IntercomWidgetBig::class.java, 300))
        SharedPrefs.setCompanyIsBlocked(app, true)
        // After the flag is set, updateWidgets and an idle looper refresh every id. Small shows
        // the short text; medium and big show the header and the full message.
        IntercomWidgetManager.updateWidgets(app)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(app.getString(R.string.widget_company_block_short_text)), texts(view(ids[0])))
        val long = listOf("sollaZo", app.getString(R.string.widget_company_blocked_msg))
        assertEquals(long, texts(view(ids[1])))
        assertEquals(long, texts(view(ids[2])))
    }

    @Test
    fun noUnlockableSelectionOpensConfigure() {
        // intercom-13 cannot unlock, so the widget shows the empty text, and a tap opens its
        // configure screen with the same id.
        val id = place(IntercomWidgetMedium::class.java, 250, "intercom-13")
        assertEquals(listOf("sollaZo", app.getString(R.string.widget_empty_list_text)), texts(view(id)))
        val configure = tap(id, R.id.widgetContainer)
        assertEquals(WidgetConfigureMedium::class.java.name, configure.component!!.className)
        assertEquals(id, configure.getIntExtra(EXTRA_APPWIDGET_ID, 0))
    }

    @Test
    fun intercomListByCount() {
        val one = place(IntercomWidgetSmall::class.java, 110, "intercom-11")
        val two = place(IntercomWidgetMedium::class.java, 250, "intercom-11", "intercom-12")
        val three = place(IntercomWidgetBig::class.java, 300, "intercom-11", "intercom-12", "intercom-13")
        assertEquals(listOf(app.getString(R.string.widget_settings)), texts(view(one)))
        assertEquals(listOf("sollaZo", app.getString(R.string.widget_settings)), texts(view(two)))
        val grids = listOf(one, two, three).map { grid(it) }
        // The three widgets, holding one, two and three items, show 1, 2 and 3 columns.
        assertEquals(listOf(1, 2, 3), grids.map { it.first.numColumns })
        assertEquals(listOf("Подъезд 1", "Подъезд 2"), texts(grids[1].first))
        // An item that is not unlocking shows the plain background drawable.
        assertEquals(R.drawable.unlock_btn_background, grids[1].second.button(1))
        // The big widget's settings button opens WidgetConfigureActivity with the widget's id.
        val configure = tap(three, R.id.settings)
        assertEquals(WidgetConfigureActivity::class.java.name, configure.component!!.className)
        assertEquals(three, configure.getIntExtra(EXTRA_APPWIDGET_ID, 0))
    }

    @Test
    fun intercomWithoutIdDoesNotStopTheList() {
        // An entry without an id comes first and must not keep intercom-11 out of the grid.
        SharedPrefs.saveIntercoms(app, """[{"name":"Новый"},{"id":"intercom-11","name":"Подъезд 1","canUnlock":true}]""")
        val id = place(IntercomWidgetMedium::class.java, 250, "intercom-11")
        assertEquals(listOf("Подъезд 1"), texts(grid(id).first))
    }

    @Test
    fun unlockFromItem() {
        val a = place(IntercomWidgetMedium::class.java, 250, "intercom-11", "intercom-21")
        val b = place(IntercomWidgetSmall::class.java, 110, "intercom-11")
        val (gridA, factoryA) = grid(a)
        // The first tap turns item 0 green while its unlock is pending, and a second tap then adds
        // no request.
        tapItem(gridA, 0)
        assertEquals(R.drawable.unlock_btn_green, factoryA.button(0))
        tapItem(gridA, 0) // pending: nothing
        // Widget b's tap on intercom-11 is sent separately, so the server sees intercom-11 twice
        // and item 0 returns to the background.
        tapItem(grid(b).first, 0) // another widget's own queue
        idleUntil { stub.unlocks.size == 2 && factoryA.button(0) == R.drawable.unlock_btn_background }
        assertEquals(listOf("intercom-11", "intercom-11"), stub.unlocks)

        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        // The refused intercom-21 gives the error toast, a 100 ms vibration and the plain button.
        tapItem(gridA, 1) // the backend refuses
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.widget_error_message), ShadowToast.getTextOfLatestToast())
        assertEquals(100L, vibrator.milliseconds)
        assertEquals(R.drawable.unlock_btn_background, factoryA.button(1))

        // With no active network, the tap fails right after the looper idles and makes no server
        // call, so unlocks stay at two.
        ShadowToast.reset()
        assertFalse(vibrator.isVibrating)
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        tapItem(gridA, 0)
        assertTrue(vibrator.isVibrating)
        assertEquals(app.getString(R.string.widget_error_message), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.unlock_btn_background, factoryA.button(0))
        assertEquals(listOf("intercom-11", "intercom-11"), stub.unlocks)
    }
}
