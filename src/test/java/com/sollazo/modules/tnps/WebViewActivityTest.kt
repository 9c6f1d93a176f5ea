/*
 * Opens WebViewActivity with a poll URL and checks the WebView it sets up. It covers the page's
 * JavaScript interface closing the activity, back navigation through the history, and SSL errors.
 * Robolectric's WebView shadow records loads but keeps no real history, so the tests push history
 * entries by hand.
 */
package com.sollazo.modules.tnps

import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.TextView
import com.sollazo.R
import com.sollazo.modules.app
import com.sollazo.ui.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

/** The poll page, opened with the intent TnpsImpl sends. */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val url = "https://localhost:18443/survey/p/poll-door"
    /**
     * Built per test instance, so each test gets a fresh, fully set-up activity.
     */
    private val page = Robolectric.buildActivity(WebViewActivity::class.java,
        Intent(app, WebViewActivity::class.java).setData(Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()
    private val web = page.findViewById<WebView>(R.id.webview)

    @Test
    fun loadsThePollAndThePageClosesIt() {
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        (shadowOf(web).getJavascriptInterface("client") as WebViewActivity.JsInterface).close()
        assertTrue(page.isFinishing)
    }

    @Test
    fun backGoesBackInTheHistoryFirst() {
        // The engine keeps the history of the pages it loaded.
        shadowOf(web).pushEntryToHistory(shadowOf(web).lastLoadedUrl)
        // True means the client takes over the link and the WebView does not load it by itself.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, "$url/2"))
        shadowOf(web).pushEntryToHistory(shadowOf(web).lastLoadedUrl)
        // The first back steps to the earlier page and keeps the activity open; with no history
        // left, the second back finishes it.
        page.onBackPressed()
        assertEquals(url, web.url)
        assertFalse(page.isFinishing)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun sslErrorCancelsTheLoadAndTellsTheUser() {
        var cancelled = false
        val handler = object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }
        // The handler records whether the client cancels the load; the error reports an untrusted
        // certificate for localhost.
        web.webViewClient.onReceivedSslError(web, handler, SslError(SslError.SSL_UNTRUSTED, SslCertificate("localhost", "localhost", Date(), Date()), url))
        assertTrue(cancelled)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog's message is the app's invalid-certificate string.
        assertEquals(app.getString(R.string.notification_error_ssl_cert_invalid), dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }
}
