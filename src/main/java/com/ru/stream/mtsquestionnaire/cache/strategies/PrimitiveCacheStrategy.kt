/*
 * Stores one primitive value per key in the tnps_settings shared preferences, with the type chosen
 * by clazz. Values cross the encode and decode interfaces as bytes: numbers in big-endian
 * ByteBuffer layout, strings as UTF-8 and booleans as one byte, so cache and fromCache must agree
 * on each layout. A clazz other than Int, String, Long, Float or Boolean matches no branch in
 * either method.
 */
package com.ru.stream.mtsquestionnaire.cache.strategies

import android.content.Context
import android.content.SharedPreferences
import com.ru.stream.mtsquestionnaire.cache.cacheble.CacheDecodable
import com.ru.stream.mtsquestionnaire.cache.cacheble.CacheEncodable
import java.nio.ByteBuffer

internal class PrimitiveCacheStrategy<T>(private val context: Context, private val clazz: Class<T>) : CacheStrategy {

    private val sharedName = "tnps_settings"

    override fun cache(name: String, data: CacheEncodable): Boolean {
        val preferences: SharedPreferences = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE)

        // ByteBuffer is big-endian by default, so an Int needs four encoded bytes and a Long
        // eight; fewer raise BufferUnderflowException, which the catch turns into false. Example:
        // bytes 0,0,1,0 store 256.
        val buffer = ByteBuffer.wrap(data.toCache())

        try {
            when (clazz) {
                Int::class.java -> {
                    val editor = preferences.edit()

                    editor.putInt(name, buffer.int)

                    editor.apply()
                }

                String::class.java -> {
                    val editor = preferences.edit()

                    editor.putString(name, String(data.toCache(), charset))

                    editor.apply()
                }

                Long::class.java -> {
                    val editor = preferences.edit()

                    editor.putLong(name, buffer.long)

                    editor.apply()
                }

                Float::class.java -> {
                    val editor = preferences.edit()

                    editor.putFloat(name, buffer.float)

                    editor.apply()
                }

                Boolean::class.java -> {
                    val editor = preferences.edit()

                    // Only a first byte equal to byteTrue stores true; an empty array throws, and
                    // the catch returns false.
                    editor.putBoolean(name, data.toCache().first() == byteTrue)

                    editor.apply()
                }
            }

            return true
        } catch (e: Exception) {
            return false
        }
    }

    override fun fromCache(name: String, data: CacheDecodable) {
        val preferences: SharedPreferences = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE)

        when (clazz) {
            Int::class.java -> {
                // A missing key reads as 0, so an absent Int decodes like a stored zero.
                data.fromCache(ByteBuffer.allocate(4).putInt(preferences.getInt(name, 0)).array())
            }

            String::class.java -> {
                data.fromCache(preferences.getString(name, "")?.toByteArray(charset))
            }

            Long::class.java -> {
                data.fromCache(ByteBuffer.allocate(8).putLong(preferences.getLong(name, 0L)).array())
            }

            Float::class.java -> {
                // Big-endian bytes of the float bits, matching ByteBuffer.getFloat in cache()
                val bits = java.lang.Float.floatToIntBits(preferences.getFloat(name, 0.0f))
                val bytes = ByteArray(4)
                for (i in 0..3) {
                    // Example: 1.0f has bits 0x3F800000; shifts of 24, 16, 8 and 0 give bytes
                    // 0x3F, 0x80, 0, 0.
                    bytes[i] = (bits shr 8 * (3 - i)).toByte()
                }

                data.fromCache(bytes)
            }

            Boolean::class.java -> {
                if (preferences.getBoolean(name, false)) {
                    data.fromCache(byteArrayOf(byteTrue))
                } else {
                    data.fromCache(byteArrayOf(byteFalse))
                }
            }
        }
    }

    override fun removeFromCache(name: String) {
        val preferences: SharedPreferences = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        // apply commits asynchronously, but later reads through these preferences see the removal
        // at once.
        editor.remove(name)
        editor.apply()
        editor.apply()
    }

    override fun clearAllCache() {
        val editor = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE).edit()
        // Clears every key in tnps_settings, including keys written by instances with another
        // clazz.
        editor.clear().apply()
    }


    companion object {
        val charset = Charsets.UTF_8

        val byteTrue: Byte = 1
        val byteFalse: Byte = 0
    }
}
