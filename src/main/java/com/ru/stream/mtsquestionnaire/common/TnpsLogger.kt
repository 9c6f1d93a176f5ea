/*
 * Sends SDK log messages to Android's Log at a numeric level. Nothing is logged unless the shared
 * logging flag is set, and calls are synchronized on the companion.
 */
package com.ru.stream.mtsquestionnaire.common

import android.util.Log

class TnpsLogger {

    companion object {

        // type: 1 - error, 2 - debug, 3 - info, 4 - verbose, 5 - warning
        @JvmStatic
        @Synchronized
        fun log(type: Int, tag: String, msg: String) {
            if (!logging) return

            when (type) {
                // Only errors get the calling thread appended; any unlisted type is silently
                // dropped.
                1 -> Log.e(tag, "$msg \nthread -> ${Thread.currentThread()}")
                5 -> Log.w(tag, msg)
                3 -> Log.i(tag, msg)
                4 -> Log.v(tag, msg)
                2 -> Log.d(tag, msg)
                else -> {}
            }

        }

        @JvmStatic
        var logging = false
    }

}
