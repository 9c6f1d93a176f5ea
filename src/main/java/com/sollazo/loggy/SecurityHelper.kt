/*
 * Produces lowercase hex MD5 digests of strings, or an empty string if MD5 is unavailable.
 */
package com.sollazo.loggy

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SecurityHelper {
    fun md5(s: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(s.toByteArray())
            // Each byte becomes two hex digits, giving 32 characters.
            return digest.digest().joinToString("", transform = { "%02x".format(it) })

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return ""
        }
    }
}
