package com.ru.stream.mtsquestionnaire.network.requests

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Must end with a slash, because RequestUrl paths are appended to it directly. The setting points
 * runs and tests at another server.
 */
internal val baseUrl = System.getProperty("sollazo.survey.url", "https://survey.example/")

internal val JSON = MediaType.get("application/json; charset=utf-8")

internal abstract class SDKRequest {

    private val body = JsonObject()

    abstract val url: String

    /**
     * Builds a JSON POST from the properties added so far, so it must be called after the subclass
     * init blocks have run.
     */
    fun makePostRequest(): Request {
        return Request.Builder()
            .addHeader("X-CLIENT-dddc7560", "<client-key>")
            .post(RequestBody.create(JSON, body.toString()))
            .url(baseUrl + url)
            .build()
    }

    /**
     * Adding the same name twice replaces the earlier value, and a null prop is stored as JSON
     * null.
     */
    protected fun addProperty(name: String, prop: Any?) {
        body.add(name, Gson().toJsonTree(prop))
    }

}
