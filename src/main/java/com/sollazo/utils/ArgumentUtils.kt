package com.sollazo.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object ArgumentUtils {

    /**
     * Turns a JSON object into the map JS receives: nested objects become maps, whole numbers that
     * fit an int stay ints, other numbers become doubles, anything else (arrays too) is passed as its
     * JSON text. Text that is not a JSON object is logged and gives an empty map.
     */
    @JvmStatic
    fun fromJson(json: String): WritableMap {
        return try {
            fromJsonObject(JSONObject(json))
        } catch (e: JSONException) {
            Timber.e(e, "fromJson: not a JSON object")
            Arguments.createMap()
        }
    }

    private fun fromJsonObject(jsonObject: JSONObject): WritableMap {
        val map = Arguments.createMap()
        for (key in jsonObject.keys()) {
            when (val value = jsonObject.get(key)) {
                is JSONObject -> map.putMap(key, fromJsonObject(value))
                is Boolean -> map.putBoolean(key, value)
                is Int -> map.putInt(key, value)
                is Number -> map.putDouble(key, value.toDouble())
                else -> map.putString(key, value.toString())
            }
        }
        return map
    }
}
