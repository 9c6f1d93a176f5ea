/*
 * Exercises PollManagerImpl over a real RepositoryImpl and cache, with times built from the
 * current clock. The showPoll callback receives a poll's URL. The tests then read the cached poll
 * list to see what was kept, shown or dropped.
 */
package com.ru.stream.mtsquestionnaire.polls

import android.os.Looper
import com.ru.stream.mtsquestionnaire.cache.CacheManagerImpl
import com.ru.stream.mtsquestionnaire.data_models.Poll
import com.ru.stream.mtsquestionnaire.data_models.PollToShow
import com.ru.stream.mtsquestionnaire.network.services.HttpsSupport
import com.ru.stream.mtsquestionnaire.network.services.PollServiceImpl
import com.ru.stream.mtsquestionnaire.network.services.SettingsServiceImpl
import com.ru.stream.mtsquestionnaire.repository.RepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Cached polls are shown inside their display window, once; expired ones are dropped at start. */
@RunWith(RobolectricTestRunner::class)
class PollManagerImplTest {
    private val app = RuntimeEnvironment.getApplication()
    private val support = HttpsSupport.getSupport(app)
    private val repository = RepositoryImpl(CacheManagerImpl(app), SettingsServiceImpl(support), PollServiceImpl(support))
    private val manager = PollManagerImpl(repository)
    private val shown = mutableListOf<String>()
    /**
     * This is a getter, so each use reads the clock again. The time checks below allow for the gap
     * between reads.
     */
    private val now get() = System.currentTimeMillis()

    private fun show() {
        manager.showPoll { shown += it }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun cachedPollShownOnceInsideItsWindow() {
        // Registering with 60 and 600 caches a poll with displayAfter about now + 60 000 ms and
        // expireAfter about 540 000 ms later, which puts the expiry about 600 000 ms ahead.
        manager.registeredPoll(PollToShow("later", "u/later", 60, 600)) { shown += it }
        val later = repository.getPolls().single()
        assertTrue(later.displayAfter in now + 50_000..now + 60_000 && later.expireAfter - later.displayAfter in 540_000L..541_000L)
        show()
        assertEquals(emptyList<String>(), shown)

        // gone has already expired, due is inside its window, and later is not yet due.
        repository.cachePolls(mutableListOf(Poll("gone", "u/gone", 1, now - 2000, now - 1000), later,
            Poll("due", "u/due", 1, now - 1000, now + 60_000)))
        show()
        // The second show adds nothing, because the shown poll left the cache while the expired
        // and future ones stay.
        show()
        assertEquals(listOf("u/due"), shown)
        assertEquals(listOf("gone", "later"), repository.getPolls().map { it.id })
    }

    @Test
    fun expiredPollsDroppedAndDelaysRestartAtStart() {
        repository.cachePolls(mutableListOf(Poll("gone", "u/gone", 5, now - 2000, now - 1), Poll("kept", "u/kept", 5, now - 2000, now + 60_000)))
        // Drops gone, which expired 1 ms ago. It also moves kept's displayAfter to more than 4 s
        // ahead, restarting its delay of 5.
        manager.removeExpiredPolls()
        val kept = repository.getPolls().single()
        assertEquals("kept", kept.id)
        assertTrue(kept.displayAfter > now + 4000)
    }
}
