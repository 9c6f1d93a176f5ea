/*
 * Holds logging settings: the upload url and worker period are kept only in memory for this
 * instance, while the flags, user and level are read from and written to a private
 * SharedPreferences file on every access.
 */
package com.sollazo.loggy

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.TimeUnit

class LoggySettings @JvmOverloads constructor(
    context: Context,
    var url: String,
    var workerPeriod: Pair<Long, TimeUnit> = Pair(6L, TimeUnit.HOURS)
){

    /**
     * Every instance opens this same named file, so stored values carry over between instances and
     * app restarts.
     */
    private val sharedPrefs: SharedPreferences = context.getSharedPreferences("com.sollazo.loggy.SETTINGS", Context.MODE_PRIVATE)

    var isScheduled: Boolean
        get() = sharedPrefs.getBoolean("isScheduled", false)
        set(value) {
            // apply() saves in the background, but later getters on the same file already see the
            // new value.
            sharedPrefs.edit().putBoolean("isScheduled", value).apply()
        }

    var isSentAfterCall: Boolean
        get() = sharedPrefs.getBoolean("isSentAfterCall", false)
        set(value) {
            sharedPrefs.edit().putBoolean("isSentAfterCall", value).apply()
        }

    var isRealtime: Boolean
        get() = sharedPrefs.getBoolean("isRealtime", false)
        set(value) {
            sharedPrefs.edit().putBoolean("isRealtime", value).apply()
        }

    var user: String
        get() = sharedPrefs.getString("user", "") ?: ""
        set(value) {
            sharedPrefs.edit().putString("user", value).apply()
        }

    /**
     * Stored under the key logLevel, and 0 when never set.
     */
    var level: Int
        get() = sharedPrefs.getInt("logLevel", 0)
        set(value) {
            sharedPrefs.edit().putInt("logLevel", value).apply()
        }
}
