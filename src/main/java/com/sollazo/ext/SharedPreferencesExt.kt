/*
 * Lets a property read and write a string entry in SharedPreferences.
 */
package com.sollazo.ext

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * key maps the delegated property to its preference key, by default the property's name.
 */
fun SharedPreferences.string(
    defaultValue: String = "",
    key: KProperty<*>.() -> String = KProperty<*>::name
) = object : ReadWriteProperty<Any, String?> {
    override fun getValue(thisRef: Any, property: KProperty<*>) =
        getString(key(property), defaultValue)

    // Writing null removes the key, and apply saves in the background.
    override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) =
        edit().putString(key(property), value).apply()
}
