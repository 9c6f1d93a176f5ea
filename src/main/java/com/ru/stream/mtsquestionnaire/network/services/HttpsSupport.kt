/*
 * Builds the TLS setup for mutual authentication. The server's certificate is checked against the
 * platform's default trust store, and the client presents the PKCS12 certificate packaged as a raw
 * resource. getSupport combines both into a single SSLContext. It then returns that context's
 * socket factory together with the first X.509 trust manager, the pair a client needs to configure
 * TLS.
 */
package com.ru.stream.mtsquestionnaire.network.services

import android.content.Context
import android.util.Log
import com.ru.stream.mtsquestionnaire.R
import java.security.KeyStore
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * The constructor is private, so instances come only from getSupport.
 */
internal class HttpsSupport private constructor(
    val sslSocketFactory: SSLSocketFactory,
    val trustManager: X509TrustManager
) {
    companion object {
        const val KEY_STORE_PASSWORD = "<keystore-password>"
        const val SSL_PROTOCOL = "TLS"

        fun getSupport(context: Context): HttpsSupport {
            val trustManager = getTrustManager()
            val clientKeyManagers = getClientKeyManagers(context)
            val sslContext = SSLContext.getInstance(SSL_PROTOCOL)
            // A null SecureRandom lets the provider choose its default source of randomness.
            sslContext.init(clientKeyManagers, trustManager, null)
            val sslSocketFactory: SSLSocketFactory = sslContext.socketFactory
            // first() throws NoSuchElementException if the default factory yields no
            // X509TrustManager.
            return HttpsSupport(sslSocketFactory, trustManager.first())
        }

        private fun getTrustManager(): Array<X509TrustManager> {
            Log.e(
                "SDK_HTTPS_SUPPORT",
                "buildConfig:\nhttps://survey.example/\nprod\nrelease"
            )
            // Server certificates are checked against the platform trust store
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Passing a null KeyStore makes the factory use the system's default trusted
            // certificates.
            factory.init(null as KeyStore?)
            return factory.trustManagers.filterIsInstance<X509TrustManager>().toTypedArray()
        }

        private fun getClientKeyManagers(context: Context): Array<KeyManager> {
            val inputStream = context.resources.openRawResource(R.raw.client_p12)
            val clientStore = KeyStore.getInstance("PKCS12")
            val password = KEY_STORE_PASSWORD.toCharArray()
            // use closes the resource stream even when load throws, for example on a wrong
            // password.
            inputStream.use { clientStore.load(it, password) }
            val kmFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            // The same password unlocks both the store and the private keys inside it.
            kmFactory.init(clientStore, password)
            return kmFactory.keyManagers
        }
    }
}
