/*
 * Provides one process-wide logging entry point that must be set up through init before use. init
 * stores the context and settings, registers a file strategy and a realtime strategy with the
 * strategy provider, and starts listening for networks. Both strategies keep their files under a
 * logs folder in the app's files directory. The client is built on the first provideLoggyClient
 * call, so calling it before init throws.
 */
package com.sollazo.loggy

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest

import com.sollazo.loggy.repository.LoggyFileConfig
import com.sollazo.loggy.repository.LoggyFileRepository
import com.sollazo.loggy.strategy.LoggerFileStrategy
import com.sollazo.loggy.strategy.LoggerRealtimeStrategy
import com.sollazo.loggy.strategy.provider.LoggerStrategyProviderImpl

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object Loggy {
    private val loggyStrategyProvider = LoggerStrategyProviderImpl()

    private lateinit var settings: LoggySettings

    private var context: Context? = null

    private var isInit = false

    /**
     * Built once on first access, from whatever settings and context init stored.
     */
    private val loggyClient: LoggyClient by lazy {
        LoggyClient(
            loggyStrategyProvider,
            settings,
            context!!
        )
    }

    fun init(context: Context, settings: LoggySettings) {
        // Repeated calls are ignored, so the first context and settings stay in effect.
        if (!isInit) {
            this.context = context
            this.settings = settings
            registerStrategies()
            registerConnectivityListener()
            isInit = true
        }
    }

    private fun registerStrategies() {
        val directory = File(context!!.filesDir, "logs")
        val config = LoggyFileConfig(filesDir = directory)
        val repository = LoggyFileRepository(config)
        // Uses the same folder as the file strategy and differs only in its base file name.
        val realtimeConfig =
            LoggyFileConfig(
                filesDir = directory,
                baseFileName = "realtime"
            )
        val realtimeRepository = LoggyFileRepository(realtimeConfig)
        loggyStrategyProvider.register(
            LoggerFileStrategy(
                context!!,
                repository
            )
        )
        loggyStrategyProvider.register(
            LoggerRealtimeStrategy(
                context = context!!,
                repository = realtimeRepository,
                settings = settings
            )
        )

    }

    // In realtime mode, pending logs are sent whenever a network becomes available.
    private fun registerConnectivityListener() {
        val connectivityManager =
            context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    // Settings are checked on every availability event, and the send runs in a
                    // coroutine rather than on the callback's thread.
                    if (settings.isRealtime) GlobalScope.launch {
                        provideLoggyClient().sendLogs()
                    }
                }
            }
        )
    }

    /**
     * Checks context, not isInit, so a call before init throws here instead of reaching context!!
     * in the lazy block.
     */
    @Throws(NullPointerException::class)
    fun provideLoggyClient(): LoggyClient =
        if (context == null) throw NullPointerException("You should init library before") else loggyClient
}
