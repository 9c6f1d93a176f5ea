/*
 * Contract for handing a poll's URL to a callback now or later, and pruning expired deferred
 * polls.
 */
package com.ru.stream.mtsquestionnaire.polls

import com.ru.stream.mtsquestionnaire.data_models.PollToShow

internal interface PollManager {
    fun registeredPoll(pollToShow: PollToShow, action: (String) -> Unit)
    fun showPoll(action: (String) -> Unit)
    fun removeExpiredPolls()
}
