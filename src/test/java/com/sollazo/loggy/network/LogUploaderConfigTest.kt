/*
 * Checks that LogUploaderConfig derives a user's signature as a fixed MD5 digest.
 */
package com.sollazo.loggy.network

import org.junit.Assert.assertEquals
import org.junit.Test

class LogUploaderConfigTest {
    @Test
    fun signatureIsMd5OfSaltThenMd5OfUser() {
        // md5("SALT_PLACEHOLDER" + md5("user-1")), by md5sum
        assertEquals("bbd1e14ad4dbd8e8b38b8339582b57fb", LogUploaderConfig("user-1", "").signature)
    }
}
