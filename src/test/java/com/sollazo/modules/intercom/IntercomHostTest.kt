/*
 * Covers IntercomNativeModule calls that depend on a running MainActivity. These are contact
 * creation and lookup through a Contacts provider registered for the contacts authority, the
 * contact editor and picker settled through activity results, notification taps routed to JS, and
 * the foreground flag and call broadcasts following the activity lifecycle. Contacts keeps
 * inserted values in a list and uses each row's 1-based position as its id, which the data URIs in
 * these tests refer to. Each test calls the module, drives the activity or app through Robolectric
 * shadows, then reads back promises, provider rows and the events JS received.
 */
package com.sollazo.modules.intercom

import android.app.Activity
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import androidx.core.content.contentValuesOf
import com.facebook.react.bridge.ReadableMap
import com.sollazo.SipBroadcastReceiver
import com.sollazo.modules.*
import com.sollazo.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The device's contacts provider: keeps the rows inserted; a lookup finds rows by number, a data URI by row. */
class Contacts : ContentProvider() {
    /**
     * Rows in insertion order. Each also records the URI it was inserted under, in an extra uri
     * column.
     */
    val rows = mutableListOf<ContentValues>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows += ContentValues(values).apply { put("uri", uri.toString()) }
        // The returned id is the row's 1-based position, so the first insert gives id 1.
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(projection).apply {
            // A URI whose first segment is data selects one row by id: data/1 gives rows[0], and
            // data/9 with one row gives none. Any other URI matches the rows whose number equals
            // its last segment.
            val found = if (uri.pathSegments[0] == "data") listOfNotNull(rows.getOrNull(uri.lastPathSegment!!.toInt() - 1))
            else rows.filter { it.getAsString(Phone.NUMBER) == uri.lastPathSegment }
            // Only the projected columns are copied, and a column the row lacks gives null. A null
            // projection fails here.
            found.forEach { row -> addRow(projection!!.map { row.get(it) }) }
        }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** IntercomNative's jobs that need the app on screen: contacts, host lifecycle and intercom broadcasts. */
@RunWith(RobolectricTestRunner::class)
class IntercomHostTest {
    private val intercom = module(IntercomNativeModule::class.java)
    /**
     * Registers Contacts for the contacts authority, so the module's resolver calls reach it.
     */
    private val contacts = Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)

    /**
     * Creates, starts and resumes MainActivity, so the module sees a current activity.
     */
    private fun show() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** The result [activity]'s last started picker or editor returns. */
    private fun returnResult(activity: Activity, code: Int, data: Intent?) =
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, code, data)

    @Test
    fun noScreenRejects() {
        val promises = List(2) { JsPromise() }
        intercom.createNewContact(jsMap("name" to "Door", "phone" to "+79110000001"), promises[0])
        intercom.openNewContactIntent(jsMap("name" to "Door", "phone" to "+79110000001"), promises[1])
        // With no activity both calls reject with the same code and write nothing.
        assertEquals(listOf("E_ACTIVITY_DOES_NOT_EXIST", "E_ACTIVITY_DOES_NOT_EXIST"), promises.map { it.error })
        assertTrue(contacts.rows.isEmpty())
    }

    @Test
    fun contactCreatedWithPhotoThenFoundByPhone() {
        show()
        val created = JsPromise()
        intercom.createNewContact(jsMap("name" to "Intercom", "phone" to "+79110000001"), created)
        assertEquals(true, created.value)
        // The first row is the raw contact, so the checks drop it. The three data rows that follow
        // must be name, phone and photo, in that order.
        assertEquals(listOf(StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Photo.CONTENT_ITEM_TYPE),
            contacts.rows.drop(1).map { it.getAsString(Data.MIMETYPE) })
        // Each data row refers to raw contact id 1, the id returned by the first insert.
        assertEquals(listOf(1L, 1L, 1L), contacts.rows.drop(1).map { it.getAsLong(Data.RAW_CONTACT_ID) })
        // DATA1 holds the name for the name row and the number for the phone row.
        assertEquals(listOf("Intercom", "+79110000001"), contacts.rows.subList(1, 3).map { it.getAsString(Data.DATA1) })
        assertTrue(contacts.rows[3].getAsByteArray(Photo.PHOTO).isNotEmpty())

        // A lookup by the inserted number resolves true. Any other number finds no row and
        // resolves false.
        assertEquals(true, JsPromise().also { intercom.searchContactByPhone("+79110000001", it) }.value)
        assertEquals(false, JsPromise().also { intercom.searchContactByPhone("+79110000002", it) }.value)
    }

    @Test
    fun contactEditorSettledBySaveOrCancel() {
        val activity = show().get()
        val saved = JsPromise()
        intercom.openNewContactIntent(jsMap("name" to "Intercom", "phone" to "+79110000001"), saved)
        // The editor intent carries the number as the URI's scheme-specific part and the name as
        // an extra.
        val editor = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, editor.action)
        assertEquals("+79110000001", editor.data!!.schemeSpecificPart)
        assertEquals("Intercom", editor.getStringExtra(ContactsContract.Intents.Insert.NAME))
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, Intent())
        assertEquals(true, saved.value)

        val cancelled = JsPromise()
        intercom.openNewContactIntent(jsMap("name" to "Intercom", "phone" to "+79110000001"), cancelled)
        // Cancelling rejects with its own code rather than resolving false.
        returnResult(activity, Activity.RESULT_CANCELED, null)
        assertEquals("E_NEW_CONTACT_CANCELLED", cancelled.error)
    }

    @Test
    fun contactPickerSettledByPickedRowOrCancel() {
        // Inserted before the activity is shown, as row 1, which the picker result below points
        // to.
        contacts.insert(Data.CONTENT_URI, contentValuesOf(Phone.NUMBER to "+79110000001",
            Phone.DISPLAY_NAME_PRIMARY to "Ivan Petrov", Phone.DISPLAY_NAME_ALTERNATIVE to "Petrov, Ivan"))
        val activity = show().get()
        val picked = JsPromise()
        intercom.openSearchContact(picked)
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Phone.CONTENT_TYPE, picker.type)
        // The returned URI is data/1. The provider's row lookup finds it, and the promise resolves
        // to a map of the number and both display names.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(Data.CONTENT_URI, "1")))
        assertEquals(mapOf("phone" to "+79110000001", "displayName" to "Ivan Petrov", "displayNameAlternative" to "Petrov, Ivan"),
            (picked.value as ReadableMap).toHashMap())

        val cancelled = JsPromise()
        intercom.openSearchContact(cancelled)
        returnResult(activity, Activity.RESULT_CANCELED, null)
        assertEquals("E_SEARCH_CONTACT_CANCELLED", cancelled.error)

        // a picked row the provider no longer has
        val gone = JsPromise()
        intercom.openSearchContact(gone)
        // Row 9 does not exist, so the cursor is empty and the promise rejects with a failure code
        // distinct from the cancel code.
        returnResult(activity, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(Data.CONTENT_URI, "9")))
        assertEquals("E_FAILED_SEARCH_CONTACT", gone.error)
    }

    @Test
    fun notificationTapWhileOpenSendsItsRouteToJs() {
        val screen = show()
        intercom.sendNotification(jsMap("title" to "Door", "body" to "Opened", "routeName" to "sollazo://events",
            "routeParams" to jsMap("id" to "7")))
        // Exactly one notification must have been posted.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The tap intent delivered to the already running activity as a new intent makes the
        // module emit a change-route event, with routeParams as a nested map.
        screen.newIntent(shadowOf(posted.contentIntent).savedIntent)
        assertEquals(listOf(IntercomNativeModule.EVENT_CHANGE_ROUTE to mapOf("routeName" to "sollazo://events",
            "routeParams" to mapOf("id" to "7"))), jsEvents().filter { it.first == IntercomNativeModule.EVENT_CHANGE_ROUTE })
    }

    @Test
    fun foregroundFollowsHostAndIntercomBroadcastsReachJsWhileAScreenLives() {
        val screen = show()
        // isForeground is static: true while the activity is resumed and false after pause.
        assertTrue(IntercomNativeModule.isForeground)
        screen.pause()
        assertFalse(IntercomNativeModule.isForeground)

        // Incoming-call and pick-up broadcasts carry a JSON string under data, which reaches JS
        // parsed into a map. Pausing does not stop delivery.
        app.sendBroadcast(Intent(SipBroadcastReceiver.EVENT_INCOMING_CALL).putExtra("data", """{"call_id":3,"intercom":{"name":"Gate"}}"""))
        app.sendBroadcast(Intent(SipBroadcastReceiver.EVENT_PICK_UP).putExtra("data", """{"call_id":3}"""))
        // Decline carries call_id as an int extra and is emitted as a map holding just that id.
        app.sendBroadcast(Intent(SipBroadcastReceiver.EVENT_DECLINE_CALL).putExtra("call_id", 3))
        // Idling the main looper delivers the broadcasts.
        ShadowLooper.idleMainLooper()
        val received = listOf("intercom.event.incoming_call" to mapOf("call_id" to 3, "intercom" to mapOf("name" to "Gate")),
            "intercom.action.pick_up" to mapOf("call_id" to 3), "intercom.event.decline_call" to mapOf("call_id" to 3))
        assertEquals(received, jsEvents().filter { it.first.startsWith("intercom.") })

        // After stop and destroy, another decline adds no event, so the receiver goes away with
        // the activity.
        screen.stop().destroy()
        app.sendBroadcast(Intent(SipBroadcastReceiver.EVENT_DECLINE_CALL).putExtra("call_id", 4))
        ShadowLooper.idleMainLooper()
        assertEquals(received, jsEvents().filter { it.first.startsWith("intercom.") })

        // A new activity registers again, and the next broadcast reaches JS.
        val again = show().get()
        app.sendBroadcast(Intent(SipBroadcastReceiver.EVENT_DECLINE_CALL).putExtra("call_id", 5))
        ShadowLooper.idleMainLooper()
        assertEquals("intercom.event.decline_call" to mapOf("call_id" to 5), jsEvents().last())
        val picked = JsPromise()
        intercom.openSearchContact(picked)
        // The result is delivered through the new activity, and the module still settles the
        // promise.
        returnResult(again, Activity.RESULT_CANCELED, null)
        assertEquals("E_SEARCH_CONTACT_CANCELLED", picked.error)
    }
}
