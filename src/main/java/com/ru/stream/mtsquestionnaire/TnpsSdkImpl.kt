/*
 * Implements the SDK by posting every public call onto one background HandlerThread, so the shared
 * repository, config, poll and event managers are driven from one looper in the order calls
 * arrive. The constructor starts that thread and wires all managers around one repository that
 * owns the cache and both network services. start stores the poll callback and app data, then
 * requests config. When ConfigManagerImpl delivers a config, a new EventWorkerImpl is built from
 * it and given to eventManager, and poll ids that worker reports go to pollManager with the
 * current launch callback. resume and stop only switch network observation on or off.
 */
package com.ru.stream.mtsquestionnaire

import android.content.Context
import android.os.Handler
import android.os.HandlerThread

import com.ru.stream.mtsquestionnaire.cache.CacheManager
import com.ru.stream.mtsquestionnaire.cache.CacheManagerImpl
import com.ru.stream.mtsquestionnaire.common.TnpsLogger
import com.ru.stream.mtsquestionnaire.config.ConfigManager
import com.ru.stream.mtsquestionnaire.config.ConfigManagerImpl
import com.ru.stream.mtsquestionnaire.connections.ConnectionChecker
import com.ru.stream.mtsquestionnaire.connections.NetworkObserver
import com.ru.stream.mtsquestionnaire.data_models.AppData
import com.ru.stream.mtsquestionnaire.events.EventManager
import com.ru.stream.mtsquestionnaire.events.EventManagerImpl
import com.ru.stream.mtsquestionnaire.events.EventWorkerImpl
import com.ru.stream.mtsquestionnaire.network.services.HttpsSupport
import com.ru.stream.mtsquestionnaire.network.services.PollServiceImpl
import com.ru.stream.mtsquestionnaire.network.services.SettingsServiceImpl
import com.ru.stream.mtsquestionnaire.polls.PollManager
import com.ru.stream.mtsquestionnaire.polls.PollManagerImpl
import com.ru.stream.mtsquestionnaire.repository.Repository
import com.ru.stream.mtsquestionnaire.repository.RepositoryImpl

internal class TnpsSdkImpl(context: Context, logging: Boolean = false) : TnpsSdk {

    /**
     * Single worker thread; every task posted through sdkHandler runs here one at a time, in
     * posting order.
     */
    private var sdkThread = HandlerThread("TNPS_SDK_THREAD")
    internal var sdkHandler: Handler
    /**
     * Defaults to a no-op, so a poll shown or registered before start's block has run invokes
     * nothing instead of a missing callback.
     */
    internal var launchPoll: (String) -> Unit = { }

    private val cacheManager: CacheManager
    internal val repository: Repository
    internal val connectionChecker: NetworkObserver
    internal val pollManager: PollManager
    internal val eventManager: EventManager
    private val configManager: ConfigManager

    init {

        TnpsLogger.logging = logging

        sdkThread.start()

        // The thread must be started first, because HandlerThread.getLooper returns null for a
        // thread that is not running.
        sdkHandler = Handler(sdkThread.looper)

        cacheManager = CacheManagerImpl(context)

        val connection = HttpsSupport.getSupport(context)

        // Both services share one connection object from HttpsSupport.
        repository = RepositoryImpl(cacheManager, SettingsServiceImpl(connection), PollServiceImpl(connection))
        connectionChecker = ConnectionChecker(context)
        pollManager = PollManagerImpl(repository)
        eventManager = EventManagerImpl()

        // The callback reposts onto sdkHandler, so the worker is built and eventManager
        // initialized on the SDK thread, in line with other posted calls, whichever thread
        // delivers the config.
        configManager = ConfigManagerImpl(connectionChecker, repository, sdkHandler) { config ->
            sdkHandler.post {
                // Each delivered config yields a fresh worker using that config's requestInterval
                // and eventRegistrationTimeout.
                val eventWorker = EventWorkerImpl(repository,
                        connectionChecker,
                        config.requestInterval,
                        config.eventRegistrationTimeout) { pollId ->
                    TnpsLogger.log(1, "SDK_MAIN","Transfer poll to pollManager -> $pollId")
                    // A null poll id from the worker is dropped.
                    pollId?.let {
                        // launchPoll is read when the poll arrives, so it is the callback stored
                        // by start, not the no-op default.
                        pollManager.registeredPoll(it, launchPoll)
                    }
                }
                TnpsLogger.log(1, "SDK_MAIN","Received config -> $config")
                eventManager.initialize(eventWorker)
            }
        }
    }

    override fun start(appData: AppData, launchPoll: (String) -> Unit) {

        TnpsLogger.log(1, "SDK_MAIN","Start initialize sdk")

        sdkHandler.post {

            this.launchPoll = launchPoll

            repository.appData = appData

            // Runs after appData is set, so the config request can use it.
            configManager.requestConfig()

            pollManager.removeExpiredPolls()
        }
    }

    /**
     * Posted like start, so it runs after the start block has set appData. It does nothing before
     * start.
     */
    override fun setCurrentMsisdnMain(msisdnMain: String?) {
        sdkHandler.post { repository.appData?.msisdnMain = msisdnMain }
    }

    override fun setCurrentMsisdnSlave(msisdnSlave: String?) {
        sdkHandler.post { repository.appData?.msisdnSlave = msisdnSlave }
    }

    /**
     * The lock covers only the post; the work itself runs later on the SDK thread.
     */
    @Synchronized
    override fun registerEvent(eventId: String) {
        sdkHandler.post {
            // Every event asks for config before eventManager receives the id.
            configManager.requestConfig()
            eventManager.registerEvent(eventId)
        }
    }

    override fun showPoll() {
        sdkHandler.post {
            pollManager.showPoll(launchPoll)
        }
    }

    override fun resume() {
        sdkHandler.post {
            connectionChecker.startObserving()
        }
    }

    override fun stop() {
        sdkHandler.post {
            connectionChecker.stopObserving()
        }
    }
}
