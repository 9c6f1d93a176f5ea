package com.ru.stream.mtsquestionnaire.events

import android.os.Handler
import android.os.Looper
import com.ru.stream.mtsquestionnaire.common.TnpsLogger
import com.ru.stream.mtsquestionnaire.connections.NetworkObserver
import com.ru.stream.mtsquestionnaire.connections.ObtainNetworkListener
import com.ru.stream.mtsquestionnaire.data_models.PollToShow
import com.ru.stream.mtsquestionnaire.network.common.NetworkError
import com.ru.stream.mtsquestionnaire.repository.Repository
import java.util.concurrent.TimeUnit

/**
 * Sends registered events to the poll server and hands the poll it answers with to onPoll.
 *
 * It must be created on the SDK thread: its sends run on that thread's looper.
 *
 * @param requestInterval seconds during which events are collected: the first event after a send
 * starts the interval, and at its end all events collected so far go in one request.
 * @param eventRegistrationTimeout seconds the request that registers the events may take (the
 * connect, read and write timeout of its NetworkService); a longer one fails with TIMEOUT.
 * @param onPoll gets the response's poll, null when the server has none or the request failed.
 * Offline (NOTCONNECTED) the events are kept and sent again once the network is back.
 */
internal class EventWorkerImpl(
    private val repository: Repository,
    private val networkObserver: NetworkObserver,
    private val requestInterval: Long,
    private val eventRegistrationTimeout: Long,
    private val onPoll: (PollToShow?) -> Unit
) : EventWorker {

    private val handler = Handler(Looper.myLooper()!!)
    private val events = mutableListOf<String>()

    // True while a send is scheduled or waits for the network.
    private var sendPending = false

    private val obtainNetworkListener = object : ObtainNetworkListener {
        override val autoRemove: Boolean = true

        override fun onObtain() {
            handler.post { send() }
        }
    }

    override fun addEvent(eventId: String) {
        events.add(eventId)
        if (!sendPending) {
            sendPending = true
            handler.postDelayed({ send() }, TimeUnit.SECONDS.toMillis(requestInterval))
        }
    }

    private fun send() {
        sendPending = false
        val sent = events.toList()
        events.clear()
        TnpsLogger.log(1, "SDK_EVENT_WORKER", "Send events -> $sent")
        repository.getReadyToShowPoll(sent, eventRegistrationTimeout) { response ->
            if (NetworkError.getErrorBy(response.resultCode) == NetworkError.NOTCONNECTED) {
                events.addAll(0, sent)
                if (!sendPending) {
                    sendPending = true
                    networkObserver.addObtainNetworkListener(obtainNetworkListener)
                }
            } else {
                onPoll(response.result)
            }
        }
    }
}
