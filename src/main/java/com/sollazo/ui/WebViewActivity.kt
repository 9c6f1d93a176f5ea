/*
 * Shows the URL passed as the intent's data in a WebView with JavaScript and DOM storage enabled.
 * The page can close the activity through a JavaScript bridge exposed as "client". The back button
 * moves through the WebView's history before it leaves the activity.
 */
package com.sollazo.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.sollazo.R
import com.sollazo.ui.tnps.MyWebViewClient
import timber.log.Timber

class WebViewActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        findViewById<WebView>(R.id.webview).settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            setAppCacheEnabled(true)
        }

        findViewById<WebView>(R.id.webview).webViewClient = MyWebViewClient()
        findViewById<WebView>(R.id.webview).webChromeClient =
            object : WebChromeClient() {
                override fun onCloseWindow(window: WebView?) {
                    super.onCloseWindow(window)

                    Timber.d("Close window handle")
                }
            }

        // Page scripts call client.close(), which runs the lambda and finishes this activity.
        findViewById<WebView>(R.id.webview).addJavascriptInterface(JsInterface { finish() }, "client")

        // Without intent data the text loaded is "null", because of Kotlin's nullable toString.
        findViewById<WebView>(R.id.webview).loadUrl(intent.data.toString())
    }

    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webview).canGoBack()) {
            findViewById<WebView>(R.id.webview).goBack()
        } else {
            super.onBackPressed()
        }
    }

    class JsInterface(private val onClose: () -> Unit) {
        @JavascriptInterface
        fun close() {
            onClose()
        }
    }
}
