/*
 * Stored nullable identity values that GoogleCrashlytic.init replays into Crashlytics.
 */
package com.sollazo.modules.crashlytic

interface ICrashlyticRepository {
    var userName: String?
    var userId: String?
    var sipNumber: String?
}
