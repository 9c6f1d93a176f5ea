/*
 * Persists app state in three private SharedPreferences files: account settings and the
 * company-blocked flag share one file, the intercom list is kept as raw JSON in another, and
 * widget toggles sit in a third. Account settings are stored as a JSON string, and an empty string
 * means none, which getAccountSettings and isAuthorized depend on. Writes use apply, so the disk
 * write is queued while later reads see the new value in memory. Readers that parse JSON fall back
 * to an empty collection when parsing throws.
 */
package com.sollazo.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sollazo.dto.AccountSettings
import com.sollazo.dto.Intercom

object SharedPrefs {
    private val TAG = SharedPrefs::class.java.simpleName
    private const val ACCOUNT_SETTINGS_PREFS_NAME = "account_settings_prefs"
    private const val ACCOUNT_SETTINGS = "account_settings"
    private const val INTERCOMS_KEY = "intercoms_list"
    private const val COMPANY_BLOCKED_FLAG = "company_is_blocked"

    @JvmStatic
    fun setCompanyIsBlocked(context: Context, value: Boolean?) {
        val sp = context.getSharedPreferences(ACCOUNT_SETTINGS_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        // The value must be non-null; a null argument throws here before anything is written.
        editor.putBoolean(COMPANY_BLOCKED_FLAG, value!!)
        editor.apply()
    }

    @JvmStatic
    fun companyIsBlocked(context: Context): Boolean {
        val sp = context.getSharedPreferences(ACCOUNT_SETTINGS_PREFS_NAME, Context.MODE_PRIVATE)
        // Defaults to false when the flag was never written.
        return sp.getBoolean(COMPANY_BLOCKED_FLAG, false)
    }

    @JvmStatic
    fun getAccountSettings(context: Context): AccountSettings? {
        val sp = context.getSharedPreferences(ACCOUNT_SETTINGS_PREFS_NAME, Context.MODE_PRIVATE)
        val settingsString = sp.getString(ACCOUNT_SETTINGS, "")
        // A missing key and the empty string written for null settings both map to null; anything
        // else is parsed by AccountSettings.fromJSON.
        return if (settingsString == "") null else AccountSettings.fromJSON(settingsString)
    }

    @JvmStatic
    fun isAuthorized(context: Context): Boolean {
        val settings = getAccountSettings(context)
        return settings != null
    }

    @JvmStatic
    fun setAccountSettings(context: Context, settings: AccountSettings?) {
        val sp = context.getSharedPreferences(ACCOUNT_SETTINGS_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(
            ACCOUNT_SETTINGS, if (settings != null) settings.toJSONString() else ""
        )
        editor.apply()
    }

    @JvmStatic
    fun saveIntercoms(context: Context, intercoms: String?) {
        // INTERCOMS_KEY is used as the file name, with the fixed key "intercoms" inside it; the
        // string is stored as given.
        val sp = context.getSharedPreferences(INTERCOMS_KEY, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("intercoms", intercoms)
        editor.apply()
    }

    @JvmStatic
    fun getIntercoms(context: Context): List<Intercom> {
        val sp = context.getSharedPreferences(INTERCOMS_KEY, Context.MODE_PRIVATE)
        val intercoms = sp.getString("intercoms", null)
        if (intercoms != null) {
            return try {
                val gson = Gson()
                val listType = object : TypeToken<List<Intercom>>() {}.type
                // Malformed JSON throws and is caught below, returning an empty list instead of
                // failing callers such as the shortcut rebuild.
                gson.fromJson(intercoms, listType)
            } catch (e: Exception) {
                mutableListOf()
            }
        }
        return ArrayList()
    }

    @JvmStatic
    fun saveWidgetSettings(context: Context, settings: Map<String, Boolean>) {
        val sp = context.getSharedPreferences("widget_settings", Context.MODE_PRIVATE)
        sp.edit().putString("settings", Gson().toJson(settings)).apply()
    }

    @JvmStatic
    fun getWidgetSettings(context: Context): Map<String, Boolean> {
        val mapString = context.getSharedPreferences("widget_settings", Context.MODE_PRIVATE).getString("settings", "")
        return try {
            val mapType = object : TypeToken<Map<String, Boolean>>() {}.type
            // Any exception while parsing yields an empty map.
            Gson().fromJson<Map<String, Boolean>>(mapString, mapType)
        } catch (e: Exception) {
            mutableMapOf()
        }
    }
}
