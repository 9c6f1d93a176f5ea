/*
 * Tests the byte-level cache strategies through a minimal Cachable that only holds bytes.
 * BinaryCacheStrategy is checked for overwrites, for refusing a name with a slash or a value whose
 * toCache throws, and for removal. PrimitiveCacheStrategy is checked for each supported type's
 * round trip, its value before any write, width checks, and a store shared by name across types.
 */
package com.ru.stream.mtsquestionnaire.cache.strategies

import com.ru.stream.mtsquestionnaire.cache.cacheble.Cachable
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class CacheStrategiesTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A value as a strategy stores it and hands it back: its bytes. */
    private class Bytes(var bytes: ByteArray? = null) : Cachable {
        // With no bytes set this throws NullPointerException, and the no-bytes case on the binary
        // strategy relies on that to make cache return false.
        override fun toCache() = bytes!!
        override fun fromCache(data: ByteArray?) { bytes = data }
    }

    /**
     * Reads into a fresh holder and returns whatever the strategy passed to fromCache, so a
     * missing name shows up as null.
     */
    private fun CacheStrategy.read(name: String) = Bytes().also { fromCache(name, it) }.bytes

    @Test
    fun binaryRoundTripsAndFailsAsItSays() {
        val binary = BinaryCacheStrategy(app)
        assertTrue(binary.cache("polls", Bytes(byteArrayOf(1, 2))))
        assertTrue(binary.cache("polls", Bytes(byteArrayOf(3))))
        assertArrayEquals(byteArrayOf(3), binary.read("polls"))
        assertFalse(binary.cache("sub/polls", Bytes(byteArrayOf(1))))
        assertFalse(binary.cache("other", Bytes()))
        binary.removeFromCache("polls")
        assertNull(binary.read("polls"))
    }

    @Test
    fun primitiveRoundTripsEachTypeItClaims() {
        val values = mapOf<Class<*>, ByteArray>(
            Int::class.java to ByteBuffer.allocate(4).putInt(-7).array(),
            Long::class.java to ByteBuffer.allocate(8).putLong(1L shl 40).array(),
            Float::class.java to ByteBuffer.allocate(4).putFloat(1.5f).array(),
            String::class.java to "опрос".toByteArray(),
            Boolean::class.java to byteArrayOf(1))
        for ((type, bytes) in values) {
            val strategy = PrimitiveCacheStrategy(app, type)
            // Before any write, a numeric or boolean type reads back as zero bytes of its own
            // width, while String reads back empty. For example, Int gives four zero bytes and
            // Long gives eight.
            assertArrayEquals(type.name, ByteArray(if (type == String::class.java) 0 else bytes.size), strategy.read(type.name))
            assertTrue(strategy.cache(type.name, Bytes(bytes)))
            assertArrayEquals(type.name, bytes, strategy.read(type.name))
        }
    }

    @Test
    fun primitiveFailsAsItsCommentsSay() {
        val int = PrimitiveCacheStrategy(app, Int::class.java)
        // Three bytes do not match the four-byte width of an Int, so the write is refused.
        assertFalse(int.cache("n", Bytes(byteArrayOf(1, 2, 3))))
        assertFalse(PrimitiveCacheStrategy(app, Boolean::class.java).cache("b", Bytes(byteArrayOf())))
        // The boxed Integer class is accepted too, yet the primitive Int strategy still reads four
        // zero bytes for n afterwards.
        assertTrue(PrimitiveCacheStrategy(app, Int::class.javaObjectType).cache("n", Bytes(byteArrayOf(0, 0, 0, 1))))
        assertArrayEquals(ByteArray(4), int.read("n"))

        val string = PrimitiveCacheStrategy(app, String::class.java)
        string.cache("s", Bytes("x".toByteArray()))
        // A name stored as a String and read through the Int strategy throws ClassCastException,
        // so both strategies reach the same names.
        assertThrows(ClassCastException::class.java) { int.read("s") }
        // Clearing through the Int strategy also empties the String value, so clearAllCache is not
        // limited to its own type.
        int.clearAllCache()
        assertArrayEquals(ByteArray(0), string.read("s"))
    }
}
