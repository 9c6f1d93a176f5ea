/*
 * Pairs a user id with a SIP number. fromContext builds one from stored account settings, using
 * username as sipNumber, and returns null when no settings are stored.
 */
package com.sollazo.modules.analytic

import android.content.Context
import com.sollazo.utils.SharedPrefs

class UserInfo(val id: String, val sipNumber: String) {
    companion object {
        @JvmStatic
        fun fromContext(context: Context): UserInfo? {
            return SharedPrefs.getAccountSettings(context)?.let {
                UserInfo(it.userId, it.username)
            }
        }
    }
}
