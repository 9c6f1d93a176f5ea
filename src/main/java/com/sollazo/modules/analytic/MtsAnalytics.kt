/*
 * Fans analytics calls out to a shared set of adapters. init registers the Firebase and Yandex
 * Metrica adapters and sets user info, and each later call loops over every registered adapter in
 * turn. Calls made before any adapter is registered reach nobody.
 */
package com.sollazo.modules.analytic

import android.app.Activity
import android.content.Context
import com.sollazo.modules.analytic.adapter.AdapterAnalyticInterface
import com.sollazo.modules.analytic.adapter.FirebaseAdapter
import com.sollazo.modules.analytic.adapter.YandexMetricaAdapter
import com.sollazo.modules.analytic.event.IEvent

object MtsAnalytics {
    /**
     * This is a set, so adding an adapter that equals an existing member has no effect.
     */
    private val analyticAdapters = mutableSetOf<AdapterAnalyticInterface>()

    fun registerAdapter(adapter: AdapterAnalyticInterface) {
        analyticAdapters.add(adapter)
    }

    fun removeAdapter(adapter: AdapterAnalyticInterface) {
        analyticAdapters.remove(adapter)
    }

    var isInit: Boolean = false

    @JvmStatic
    @JvmOverloads
    fun init(context: Context, userInfo: UserInfo? = null) {
        registerAdapter(FirebaseAdapter(context))
        registerAdapter(YandexMetricaAdapter(context))

        isInit = true

        // Without explicit user info, fall back to the stored account settings
        if (userInfo != null) {
            setUserInfo(userInfo)
        } else {
            // Stored account settings may be absent, in which case no user info is sent.
            UserInfo.fromContext(context)?.let {
                setUserInfo(it)
            }
        }
    }

    @JvmStatic
    fun setUserInfo(userInfo: UserInfo) {
        analyticAdapters.forEach {
            it.setUserInfo(userInfo)
        }
    }

    @JvmStatic
    fun logEvent(event: IEvent) {
        analyticAdapters.forEach {
            it.logEvent(event)
        }
    }

    @JvmStatic
    fun setUserId(userId: String) {
        analyticAdapters.forEach {
            it.setUserId(userId)
        }
    }

    @JvmStatic
    fun setCurrentScreen(activity: Activity, screenName: String, screenClassOverride: String? = null) {
        analyticAdapters.forEach {
            it.setCurrentScreen(activity, screenName, screenClassOverride)
        }
    }
}
