/*
 * Forwards analytics calls to AppMetrica: construction activates the library with apiKey, then
 * events go through a reporter for that same key and user data goes through the profile API.
 */
package com.sollazo.modules.analytic.adapter

import android.app.Activity
import android.app.Application
import android.content.Context
import com.sollazo.modules.analytic.UserInfo
import com.sollazo.modules.analytic.event.IEvent
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import com.yandex.metrica.profile.Attribute
import com.yandex.metrica.profile.UserProfile

class YandexMetricaAdapter(private val context: Context, private var apiKey:String = "YOUR_APPMETRICA_API_KEY")
    :
        AdapterAnalyticInterface {

    /**
     * Activation runs each time an adapter is constructed; activity auto-tracking is turned on
     * only when the given context is an Application, not an Activity or other context.
     */
    init {
        val config: YandexMetricaConfig = YandexMetricaConfig.newConfigBuilder(apiKey).build()


        YandexMetrica.activate(context, config)

        // Automatic activity lifecycle tracking
        if(context is Application)
            YandexMetrica.enableActivityAutoTracking(context)
    }

    override fun setCurrentScreen(activity: Activity, screenName: String, screenClassOverride: String?) {
    }

    override fun logEvent(event: IEvent) {
        // Looks up the reporter for apiKey on every call and sends the event's map, not its
        // bundle, as the event attributes.
        val reporter = YandexMetrica.getReporter(context, apiKey)
        reporter.reportEvent(event.eventType, event.toMap())
    }

    override fun setUserId(userId: String) {
        YandexMetrica.setUserProfileID(userId)
    }

    override fun setUserInfo(userInfo: UserInfo) {
        val userProfile: UserProfile = UserProfile.newBuilder()
                .apply(Attribute.customString("sip").withValue(userInfo.sipNumber))
                .build()
        // Sets the profile ID before reporting the profile that carries sipNumber as the custom
        // string attribute sip.
        YandexMetrica.setUserProfileID(userInfo.id)
        YandexMetrica.reportUserProfile(userProfile)

    }

    /**
     * Equality is by class only and the hash code is the constant 2, so all instances of this
     * adapter count as one in a hash set.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false

        return other.javaClass == this.javaClass
    }

    override fun hashCode(): Int {
        return 2
    }

    companion object {
        private const val TAG = "YandexMetricaAdapter"
    }
}
