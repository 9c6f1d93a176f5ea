/*
 * Persists the phone number and the token in a private preference file. The token is created on
 * its first read and kept from then on.
 */
package com.sollazo.modules.tnps

import android.content.Context

import com.sollazo.ext.string

import java.util.UUID

class TnpsRepositoryImpl constructor(context: Context) : TnpsRepository {
    private val sharedPreference by lazy {
        context.getSharedPreferences(REPO_NAME, Context.MODE_PRIVATE)
    }

    override var phoneNumber by sharedPreference.string()

    // Generated once and persisted, then reused
    override val token: String
        get() = sharedPreference.getString(TOKEN_KEY, null).let { token ->
            if (token.isNullOrEmpty()) {
                // Both a null and an empty stored value land here. apply writes the new UUID
                // asynchronously, and the UUID is returned at once.
                UUID.randomUUID().toString().also {
                    sharedPreference.edit().putString(TOKEN_KEY, it).apply()
                }
            } else {
                token
            }
        }
}
