/*
 * Tests UnlockDoorByShortcutActivity and the launcher shortcuts against StubServers, which listens
 * on the port from sollazo.api.url. Setup signs in with a token and user id and stores five
 * intercoms, two without a name. The tests cover the shortcut labels, a successful unlock, an
 * unknown intercom, the signed-out or blocked path to MainActivity, and the offline path.
 */
package com.sollazo

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutManager
import android.net.ConnectivityManager
import android.widget.ImageView
import android.widget.TextView
import com.sollazo.dto.AccountSettings
import com.sollazo.ui.MainActivity
import com.sollazo.utils.MtsShortcutManager
import com.sollazo.utils.SharedPrefs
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

/** The launcher's intercom shortcuts and the screen they open, signed in as user-1 of stubs/servers/data.json. */
@RunWith(RobolectricTestRunner::class)
class UnlockDoorByShortcutActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var stub: StubServers

    @Before
    fun start() {
        SharedPrefs.setAccountSettings(app, AccountSettings().setToken("token-1").setUserId("user-1"))
        // Only the first four intercoms become shortcuts. The unnamed ones get a default label
        // ending in their position, 2 and 4.
        SharedPrefs.saveIntercoms(app, """[{"id":"intercom-11","name":"Подъезд 1"},{"id":"intercom-12"},
            {"id":"intercom-13","name":"Калитка"},{"id":"intercom-14"},{"id":"intercom-15","name":"Гараж"}]""")
        // RequestUtils builds its base URL from this same property, so the requests reach this
        // server.
        stub = StubServers.start(URI(System.getProperty("sollazo.api.url")).port, Paths.get("stubs/servers/data.json"))
    }

    @After
    fun stop() = stub.stop()

    private fun shortcut(id: String) = Intent(app, UnlockDoorByShortcutActivity::class.java)
        .setAction(Intent.ACTION_MAIN).putExtra("intercomId", id)

    private fun open(intent: Intent): Activity = Robolectric.buildActivity(UnlockDoorByShortcutActivity::class.java, intent).setup().get()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun unlocks(): List<String> {
        // The unlock arrives asynchronously, so this checks up to 100 times, 100 ms apart (about
        // 10 s), before giving up with whatever was recorded.
        repeat(100) { if (stub.unlocks.isNotEmpty()) return stub.unlocks; Thread.sleep(100) }
        return stub.unlocks
    }

    @Test
    fun shortcutOpensStoredIntercom() {
        MtsShortcutManager.updateShortcuts(app)
        // Sorting by id fixes the order in which the labels are compared.
        val shortcuts = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.sortedBy { it.id }
        assertEquals(listOf("Подъезд 1", "Домофон 2", "Калитка", "Домофон 4"), shortcuts.map { it.shortLabel.toString() })

        // Index 1 is the unnamed intercom-12, and its shortcut intent opens the unlock screen and
        // sends that unlock.
        val screen = open(shortcuts[1].intent!!)
        assertEquals(app.getString(R.string.door_open_text), screen.text(R.id.tv_title))
        assertEquals(listOf("intercom-12"), unlocks())
        // Tapping the result layout closes the screen.
        screen.findViewById<android.view.View>(R.id.operation_result_layout).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun unknownIntercomWarnsAndClosesAfterFiveSeconds() {
        // An id that is not among the stored intercoms shows the not-open title, a warning icon
        // and a description, and sends no unlock.
        val screen = open(shortcut("intercom-99"))
        assertEquals(app.getString(R.string.door_not_open_text), screen.text(R.id.tv_title))
        assertEquals("Домофон не подключен", screen.text(R.id.tv_description))
        assertEquals(R.drawable.ic_dialog_warn, shadowOf(screen.findViewById<ImageView>(R.id.iv_type).drawable).createdFromResId)
        // Real sleeps of 4 s and then 1.5 s bracket the five-second close from both sides.
        Thread.sleep(4000)
        assertFalse(screen.isFinishing)
        Thread.sleep(1500)
        assertTrue(screen.isFinishing)
        assertTrue(stub.unlocks.isEmpty())
    }

    @Test
    fun signedOutOrBlockedGoesToApp() {
        // First blocked while still signed in, then unblocked but signed out. Each case on its own
        // must start MainActivity.
        for (blocked in listOf(true, false)) {
            SharedPrefs.setCompanyIsBlocked(app, blocked)
            if (!blocked) SharedPrefs.setAccountSettings(app, null)
            open(shortcut("intercom-11"))
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun offlineShowsToastAndCloses() {
        SharedPrefs.setAccountSettings(app, null)
        // With no active network, the screen shows the widget error toast and finishes. It starts
        // nothing even though it is signed out, so the offline check wins over the signed-out path
        // above.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val screen = open(shortcut("intercom-11"))
        assertEquals(app.getString(R.string.widget_error_message), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
