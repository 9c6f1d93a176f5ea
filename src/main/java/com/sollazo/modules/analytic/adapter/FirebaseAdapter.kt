/*
 * Forwards analytics calls to the Firebase Analytics instance obtained for the given context,
 * sending each event under its eventType with a bundle built from its map.
 */
package com.sollazo.modules.analytic.adapter

import android.app.Activity
import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.sollazo.modules.analytic.UserInfo
import com.sollazo.modules.analytic.event.IEvent

class FirebaseAdapter(private val context: Context) :
        AdapterAnalyticInterface {
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun logEvent(event: IEvent) {
        val bundle = event.toBundle()
        firebaseAnalytics.logEvent(event.eventType, bundle)
    }

    override fun setCurrentScreen(activity: Activity, screenName: String, screenClassOverride: String?) {
        firebaseAnalytics.setCurrentScreen(activity, screenName, screenClassOverride)
    }

    override fun setUserId(userId: String) {
        firebaseAnalytics.setUserId(userId)

    }

    /**
     * Sets the Firebase user ID from userInfo.id and stores sipNumber as the user property sip.
     */
    override fun setUserInfo(userInfo: UserInfo) {
        firebaseAnalytics.setUserId(userInfo.id)
        firebaseAnalytics.setUserProperty("sip", userInfo.sipNumber)
    }

    /**
     * Equality depends only on class, so any two FirebaseAdapter instances are equal, and with the
     * constant hash code 1 a hash set keeps at most one of them.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false

        return other.javaClass == this.javaClass
    }

    override fun hashCode(): Int {
        return 1
    }


    companion object {
        private const val TAG = "FirebaseAdapter"
    }
}
