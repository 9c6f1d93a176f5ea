package com.sollazo.utils

import android.content.Context
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException

/**
 * The app's requests to its backend: JSON bodies, with the saved account's token in the
 * Authorization header (none when signed out). Each request runs on the calling thread, so call it
 * off the main thread. A response comes back with its body already closed (its status line stays
 * readable); a request that fails to get one is logged and gives null.
 */
class RequestUtils(private val context: Context) {

    enum class CallAction {
        ACCEPT, REJECT, IGNORE
    }

    fun unlockIntercom(intercomId: String): Response? {
        return execute("POST", "intercoms/$intercomId/unlock", JSONObject())
    }

    /**
     * Tells the server what the user did with the call: {"action": "accept" | "reject" | "ignore"}.
     */
    fun sendCallAction(callId: String, action: CallAction): Response? {
        return execute("POST", "calls/$callId/action", JSONObject().put("action", action.name.lowercase()))
    }

    /**
     * Reports the user's signal level, e.g. "high", once the SIP account is registered.
     */
    fun sendSignalLevel(level: String, userId: String): Response? {
        return execute("POST", "users/$userId/signal_level", JSONObject().put("level", level))
    }

    /**
     * Changes the given fields of the user, e.g. {"fcm_token": ..}.
     */
    fun userUpdate(userId: String, body: JSONObject): Response? {
        return execute("PATCH", "users/$userId", body)
    }

    private fun execute(method: String, path: String, body: JSONObject): Response? {
        val builder = Request.Builder()
            .url(BASE_URL + path)
            .method(method, RequestBody.create(JSON, body.toString()))
        SharedPrefs.getAccountSettings(context)?.token?.let {
            builder.header("Authorization", "Bearer $it")
        }
        return try {
            client.newCall(builder.build()).execute().also { it.close() }
        } catch (e: IOException) {
            Timber.e(e, "%s %s failed", method, path)
            null
        }
    }

    companion object {
        /** The backend, ending in "/"; the setting points runs and tests at another one. */
        private val BASE_URL = System.getProperty("sollazo.api.url", "https://api.example/")
        private val JSON = MediaType.get("application/json; charset=utf-8")
        private val client = OkHttpClient()
    }
}
