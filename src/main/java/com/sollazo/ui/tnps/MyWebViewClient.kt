/*
 * Keeps every link navigation inside the same WebView and stops any page load that reports a
 * certificate error, showing the user a dialog instead. Both URL hooks load the target into the
 * current view, and the SSL hook cancels the load before it informs the user.
 */
package com.sollazo.ui.tnps

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog

import com.sollazo.R

class MyWebViewClient : WebViewClient() {
    /**
     * Both overloads load the URL themselves and return true, so the platform does not pass the
     * link to another app; older platform levels call this String form instead of the request
     * form.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        view.loadUrl(request.url.toString())
        return true
    }

    override fun onReceivedSslError(
        view: WebView,
        handler: SslErrorHandler,
        error: SslError?
    ) {

        // Cancelling aborts the load. The dialog that follows only informs the user, and its
        // single button just dismisses it.
        handler.cancel()
        val context = view.context
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.notification_error_ssl_cert_invalid)
        builder.setNegativeButton(
            context.getString(R.string.notification_error_ssl_cancel)
        ) { dialogInterface, _ -> dialogInterface.dismiss() }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }
}
