/*
 * Copies a string-keyed map into an Android Bundle, picking each typed put call from the value's
 * runtime type.
 */
package com.sollazo.ext

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import java.io.Serializable

/**
 * Fills the given bundle, or a new one by default, and returns it, replacing keys already present.
 * A null or unmatched value throws IllegalArgumentException, and entries copied before it stay
 * written.
 */
fun <V> Map<String, V>.toBundle(bundle: Bundle = Bundle()) = bundle.apply {
    // For example, a String goes through putCharSequence, and a value that is both Parcelable and
    // Serializable is stored as Parcelable.
    for (item in this@toBundle) {
        // The first matching type wins, so the order of the branches matters.
        when (val value = item.value) {
            is IBinder -> putBinder(item.key, value)
            is Bundle -> putBundle(item.key, value)
            is Byte -> putByte(item.key, value)
            is ByteArray -> putByteArray(item.key, value)
            is Char -> putChar(item.key, value)
            is CharArray -> putCharArray(item.key, value)
            is CharSequence -> putCharSequence(item.key, value)
            is Float -> putFloat(item.key, value)
            is FloatArray -> putFloatArray(item.key, value)
            is Parcelable -> putParcelable(item.key, value)
            is Serializable -> putSerializable(item.key, value)
            is Short -> putShort(item.key, value)
            is ShortArray -> putShortArray(item.key, value)
            else -> throw IllegalArgumentException("$value is of a type that is not currently supported")
        }
    }
}
