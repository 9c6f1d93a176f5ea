/*
 * Server reply for the poll call; Gson fills result from the JSON field named poll, and leaves it
 * null when that field is absent.
 */
package com.ru.stream.mtsquestionnaire.network.responses

import com.google.gson.annotations.SerializedName
import com.ru.stream.mtsquestionnaire.data_models.PollToShow

internal class PollResponse: SDKResponse<PollToShow>() {
    @SerializedName("poll")
    override var result: PollToShow? = null
}
