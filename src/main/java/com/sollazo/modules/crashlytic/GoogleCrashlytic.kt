/*
 * Reports to Firebase Crashlytics and copies the identifying values into an ICrashlyticRepository
 * so that they outlast a restart. init passes each stored non-null id, name and SIP number back
 * through the setters, then sends reports queued from earlier sessions. The setters update
 * Crashlytics first and write the repository only when the value has changed.
 */
package com.sollazo.modules.crashlytic

import com.google.firebase.crashlytics.FirebaseCrashlytics

import timber.log.Timber

class GoogleCrashlytic(private val repository: ICrashlyticRepository) : ICrashlytic {
    private val firebaseCrashlytic: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    override fun init() {
        repository.userId?.let { setUserId(it) }
        repository.userName?.let { setUserName(it) }
        repository.sipNumber?.let { setSipNumber(it) }

        firebaseCrashlytic.sendUnsentReports()
    }

    override fun setUserId(id: String) {
        firebaseCrashlytic.setUserId(id)
        // Values that init replays are equal to the stored ones, so they cause no write.
        if (repository.userId != id) {
            repository.userId = id
        }
    }

    override fun setUserName(userName: String) {
        // The name and the SIP number are sent as custom keys, while the id uses the dedicated
        // user-id call.
        setCustomKey("user_name", userName)
        if (repository.userName != userName) {
            repository.userName = userName
        }
    }

    override fun setSipNumber(sip: String) {
        setCustomKey("sip_number", sip)
        if (repository.sipNumber != sip) {
            repository.sipNumber = sip
        }
    }

    override fun logCustomMessage(message: String) {
        Timber.d("log custom: $message")
        firebaseCrashlytic.log(message)
    }

    override fun logCustomThrowable(throwable: Throwable) {
        firebaseCrashlytic.recordException(throwable)
    }

    override fun setCustomKey(key: String, value: Any) {
        Timber.d("key: $key, value: $value")
        // Each branch selects the matching typed overload. Any other type, such as a Char or a
        // List, throws IllegalArgumentException.
        when (value) {
            is String -> firebaseCrashlytic.setCustomKey(key, value)
            is Boolean -> firebaseCrashlytic.setCustomKey(key, value)
            is Int -> firebaseCrashlytic.setCustomKey(key, value)
            is Long -> firebaseCrashlytic.setCustomKey(key, value)
            is Float -> firebaseCrashlytic.setCustomKey(key, value)
            is Double -> firebaseCrashlytic.setCustomKey(key, value)
            else -> throw IllegalArgumentException("Unsupported value type")
        }
    }
}
