/*
 * Fetches the SDK config from the repository and hands the result to action on the handler's
 * thread. requestConfig posts to the handler, and state gates fetching so that only NOTRECEIVED
 * starts a fetch; fetchConfig then moves state to INPROGRESS. On a network error, handleError
 * either resets state so a later request can retry, or, when offline, subscribes a one-shot
 * listener. That listener resets state and requests again once the connection returns.
 */
package com.ru.stream.mtsquestionnaire.config

import android.os.Handler
import com.ru.stream.mtsquestionnaire.common.TnpsLogger
import com.ru.stream.mtsquestionnaire.connections.NetworkObserver
import com.ru.stream.mtsquestionnaire.connections.ObtainNetworkListener
import com.ru.stream.mtsquestionnaire.data_models.Config
import com.ru.stream.mtsquestionnaire.network.common.NetworkError
import com.ru.stream.mtsquestionnaire.repository.Repository

internal class ConfigManagerImpl(
    private val connectionChecker: NetworkObserver,
    private val repository: Repository,
    private var handler: Handler,
    var action: (Config) -> Unit
) :
    ConfigManager {

    override fun requestConfig() {
        handler.post {
            TnpsLogger.log(1, "SDK_CONFIG_MANAGER", "Request config: currentState -> $state")
            when (state) {
                State.NOTRECEIVED -> fetchConfig()
                else -> {}
            }
        }
    }

    /**
     * A successful fetch leaves this at INPROGRESS, so later requestConfig calls start no new
     * fetch.
     */
    private var state = State.NOTRECEIVED

    private fun fetchConfig() {
        state = State.INPROGRESS
        repository.getConfig {
            TnpsLogger.log(1, "SDK_CONFIG_MANAGER", "Repo response -> ${it.result}; ${it.resultCode}")
            val error = NetworkError.getErrorBy(it.resultCode)
            // handleError returns true for any non-null error, so the result is delivered only
            // when getErrorBy reports no error for the code.
            if (handleError(error)) return@getConfig
            handler.post {
                action(it.result!!)
            }
        }
    }

    internal fun handleError(error: NetworkError?): Boolean {
        if (error == null) return false
        when (error) {
            NetworkError.NOTCONNECTED -> {
                connectionChecker.addObtainNetworkListener(obtainNetworkListener)
            }
            NetworkError.UNKNOWN,
            NetworkError.UNKNOWNHOST,
            NetworkError.TIMEOUT -> state = State.NOTRECEIVED
            else -> {}
        }
        return true
    }

    // Retries the config request once the network is back
    private val obtainNetworkListener = object : ObtainNetworkListener {
        override val autoRemove: Boolean = true

        override fun onObtain() {
            state = State.NOTRECEIVED
            requestConfig()
        }
    }

}
