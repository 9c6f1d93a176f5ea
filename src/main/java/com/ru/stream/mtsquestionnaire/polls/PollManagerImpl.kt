/*
 * Decides when a poll's URL reaches the caller's callback, and always delivers it on the main
 * thread. A poll with zero delay is posted at once. Any other poll becomes a timed Poll record and
 * is appended to the list stored through the repository. showPoll later delivers the first stored
 * poll whose window has opened and not yet closed, then drops that poll from storage.
 * removeExpiredPolls prunes lapsed entries and restarts each remaining poll's delay from the
 * current time.
 */
package com.ru.stream.mtsquestionnaire.polls

import android.os.Handler
import android.os.Looper

import com.ru.stream.mtsquestionnaire.data_models.Poll
import com.ru.stream.mtsquestionnaire.data_models.PollToShow
import com.ru.stream.mtsquestionnaire.repository.Repository

import java.util.concurrent.TimeUnit

internal class PollManagerImpl(private val repository: Repository) : PollManager {

    override fun registeredPoll(pollToShow: PollToShow, action: (String) -> Unit) {
        if (pollToShow.displayDelay == 0L) {
            postOnUI(pollToShow.url, action)
        } else {
            cachePoll(pollToShow)
        }
    }

    override fun showPoll(action: (String) -> Unit) {
        val now = System.currentTimeMillis()
        val polls = repository.getPolls()

        // The window is half-open: a poll with displayAfter 1000 and expireAfter 5000 is due for
        // now values 1000 through 4999.
        val duePoll = polls.firstOrNull { now >= it.displayAfter && now < it.expireAfter }

        if (duePoll != null) {
            postOnUI(duePoll.url, action)
            polls.remove(duePoll)
            repository.cachePolls(polls)
        }
    }

    // Drops expired polls and reschedules the remaining ones relative to now.
    override fun removeExpiredPolls() {
        val now = System.currentTimeMillis()
        val polls = repository.getPolls()
            .filter { now < it.expireAfter }
            .map {
                // This mutates the Poll objects returned by getPolls; a 30-second displayDelay
                // puts displayAfter 30000 ms after now.
                it.displayAfter = now + TimeUnit.SECONDS.toMillis(it.displayDelay)
                it
            }.toMutableList()

        repository.removePolls()
        repository.cachePolls(polls)
    }

    private fun cachePoll(pollToShow: PollToShow) {
        // The delay and the expiration timeout are given in seconds and converted to absolute
        // epoch milliseconds, for example 10 s from now 5000 gives 15000.
        val displayAfter = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(pollToShow.displayDelay)
        val expireAfter = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(pollToShow.expirationTimeout)
        val poll = Poll(pollToShow.id, pollToShow.url, pollToShow.displayDelay, displayAfter, expireAfter)
        val polls = repository.getPolls()
        polls.add(poll)
        repository.removePolls()
        repository.cachePolls(polls)
    }

    private fun postOnUI(url: String, action: (String) -> Unit) {
        Handler(Looper.getMainLooper()).post { action(url) }
    }
}
