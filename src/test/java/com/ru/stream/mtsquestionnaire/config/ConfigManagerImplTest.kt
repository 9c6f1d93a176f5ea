/*
 * Drives ConfigManagerImpl with a fake Repository whose getConfig answers from a queue and counts
 * its calls, a real ConnectionChecker, and a main-looper Handler. Each request helper queues
 * answers, requests the config and idles the looper. networkReturns fires onAvailable on every
 * registered network callback. The tests compare how often the repository was asked with which
 * configs reached the delivery callback.
 */
package com.ru.stream.mtsquestionnaire.config

import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.ru.stream.mtsquestionnaire.connections.ConnectionChecker
import com.ru.stream.mtsquestionnaire.data_models.AppData
import com.ru.stream.mtsquestionnaire.data_models.Config
import com.ru.stream.mtsquestionnaire.data_models.Poll
import com.ru.stream.mtsquestionnaire.network.common.NetworkError
import com.ru.stream.mtsquestionnaire.network.responses.ConfigResponse
import com.ru.stream.mtsquestionnaire.network.responses.PollResponse
import com.ru.stream.mtsquestionnaire.repository.Repository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The config is delivered once; errors let the next request, or the network's return, ask again. */
@RunWith(RobolectricTestRunner::class)
class ConfigManagerImplTest {
    private val app = RuntimeEnvironment.getApplication()
    private val config = Config(10, 5)
    private val answers = ArrayDeque<NetworkError?>() // the server's next answers: an error, or null for the config
    private var asked = 0
    private val repository = object : Repository {
        override var appData: AppData? = null
        override fun getConfig(action: (ConfigResponse) -> Unit) {
            // removeFirst throws when the manager asks more often than answers were queued, so
            // each test queues exactly the answers it expects to be used.
            asked++
            val error = answers.removeFirst()
            action(ConfigResponse().apply { if (error == null) result = config else resultCode = error.code })
        }
        override fun getReadyToShowPoll(events: List<String>, requestTimeout: Long, action: (PollResponse) -> Unit) {}
        override fun getPolls() = mutableListOf<Poll>()
        override fun cachePolls(polls: MutableList<Poll>) {}
        override fun removePolls() {}
    }
    private val delivered = mutableListOf<Config>()
    private val manager = ConfigManagerImpl(ConnectionChecker(app).apply { startObserving() }, repository,
        Handler(Looper.getMainLooper())) { delivered += it }

    private fun request(vararg next: NetworkError?) {
        // With no answers given, this only requests again. That request must not reach the
        // repository once the config has been delivered or while waiting for the network.
        answers += next
        manager.requestConfig()
        // Idling runs anything the manager posted to the Handler before the test checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun networkReturns() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Requires an active network. Each registered callback sees onAvailable, as when
        // connectivity comes back.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun unknownHostTimeoutAndUnknownErrorsAskAgainOnTheNextRequest() {
        // Each of these three errors still lets the next request ask, so there are three asks.
        for (error in listOf(NetworkError.UNKNOWNHOST, NetworkError.TIMEOUT, NetworkError.UNKNOWN)) request(error)
        assertEquals(3, asked)
        request(null)
        // After the successful fourth ask, neither a new request nor a returning network asks
        // again, so the count is 3 + 1 = 4.
        request()
        networkReturns()
        assertEquals(4, asked)
        assertEquals(listOf(config), delivered)
    }

    @Test
    fun notConnectedAsksAgainOnceTheNetworkReturns() {
        request(NetworkError.NOTCONNECTED)
        // After NOTCONNECTED, a plain request does not ask, so the count stays 1.
        request()
        assertEquals(1, asked)
        // This answers the ask triggered by the network's return. The second return asks nothing
        // more because the config was delivered, so the count ends at 2.
        answers += null
        networkReturns()
        networkReturns()
        assertEquals(2, asked)
        assertEquals(listOf(config), delivered)
    }
}
