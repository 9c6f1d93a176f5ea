/*
 * Defines the analytics backend contract: each implementation receives screen changes, events, a
 * user ID and user info to forward.
 */
package com.sollazo.modules.analytic.adapter

import android.app.Activity
import com.sollazo.modules.analytic.UserInfo
import com.sollazo.modules.analytic.event.IEvent

interface AdapterAnalyticInterface {
    fun setCurrentScreen(activity: Activity, screenName: String, screenClassOverride: String?)
    fun logEvent(event: IEvent)
    fun setUserId(userId:String)
    fun setUserInfo(userInfo: UserInfo)
}
