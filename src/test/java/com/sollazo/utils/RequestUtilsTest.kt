/*
 * Calls RequestUtils against StubServers, which start() opens on the port from the sollazo.api.url
 * system property and stop() closes after each test. start() also saves token-1 and user-1 as the
 * account settings. The tests check what the server records, and the results for a refused
 * intercom, a missing sign-in and no server at all.
 */
package com.sollazo.utils

import com.sollazo.dto.AccountSettings
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import servers.StubServers
import java.net.URI
import java.nio.file.Paths

/** The app's backend requests against the servers' stand-in, signed in as user-1 (stubs/servers/data.json). */
@RunWith(RobolectricTestRunner::class)
class RequestUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val requests = RequestUtils(app)
    private lateinit var stub: StubServers

    @Before
    fun start() {
        SharedPrefs.setAccountSettings(app, AccountSettings().setToken("token-1").setUserId("user-1"))
        stub = StubServers.start(URI(System.getProperty("sollazo.api.url")).port, Paths.get("stubs/servers/data.json"))
    }

    @After
    fun stop() = stub.stop()

    @Test
    fun requestsReachTheBackend() {
        assertEquals("OK", requests.unlockIntercom("intercom-12")!!.message())
        assertEquals(listOf("intercom-12"), stub.unlocks)
        assertEquals(200, requests.sendCallAction("call-7", RequestUtils.CallAction.REJECT)!!.code())
        assertEquals("reject", stub.getCallAction("call-7"))
        requests.sendSignalLevel("high", "user-1")
        assertEquals("high", stub.getSignalLevel("user-1"))
        requests.userUpdate("user-1", JSONObject().put("fcm_token", "fcm-1"))
        assertEquals("fcm-1", stub.getFcmToken("user-1"))
    }

    @Test
    fun refusedTokenAndNoServer() {
        // intercom-21 is refused with 403 under token-1, while clearing the account settings makes
        // the request give 401.
        assertEquals(403, requests.unlockIntercom("intercom-21")!!.code())
        SharedPrefs.setAccountSettings(app, null)
        assertEquals(401, requests.unlockIntercom("intercom-12")!!.code())
        // With the server stopped, the failed connection yields null rather than a response.
        stub.stop()
        assertNull(requests.unlockIntercom("intercom-12"))
    }
}
