/*
 * Phone number and persistent token store used by the poll wrapper.
 */
package com.sollazo.modules.tnps

internal const val REPO_NAME = "TNPS_REPOSITORY"
internal const val TOKEN_KEY = "TOKEN_KEY"

interface TnpsRepository {
    var phoneNumber: String?
    val token: String
}
