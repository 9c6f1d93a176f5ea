/*
 * Keeps the Crashlytics user name, user id and SIP number in a private preference file, each
 * exposed as a nullable string property through the string() delegate.
 */
package com.sollazo.modules.crashlytic

import android.content.Context

import com.sollazo.ext.string

private const val REPO_NAME = "CrachlyticRepository"

class CrashlyticRepository constructor(private val context: Context) : ICrashlyticRepository {
    private val sharedPreference by lazy {
        context.getSharedPreferences(REPO_NAME, Context.MODE_PRIVATE)
    }

    override var userName by sharedPreference.string()
    override var userId by sharedPreference.string()
    override var sipNumber by sharedPreference.string()
}
