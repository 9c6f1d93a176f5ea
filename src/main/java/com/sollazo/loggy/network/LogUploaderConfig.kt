package com.sollazo.loggy.network

import com.sollazo.loggy.SecurityHelper

data class LogUploaderConfig(
    val user: String,
    val url: String
) {

    // MD5 of the salt followed by the MD5 of the user
    val signature: String
        get() = SecurityHelper.md5("$SALT${SecurityHelper.md5(user)}")

}

private const val SALT = "SALT_PLACEHOLDER"
