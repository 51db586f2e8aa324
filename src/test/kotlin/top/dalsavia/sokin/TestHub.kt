package top.dalsavia.sokin

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import top.dalsavia.sokin.stubs.MusicHub
import java.time.Duration

/** One music hub stand-in for the whole run; Api.BASE points at it. */
object TestHub {
    val hub: MusicHub by lazy { MusicHub().also { System.setProperty("sokin.base", it.base) } }

    fun start(): MusicHub = hub.apply { down = false; failing.clear(); slow.clear(); requests.clear() }
}

/** Runs the Android main looper in step with the clock until [done] holds, or fails after [ms]. */
fun waitFor(ms: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    var last = System.nanoTime()
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
        val now = System.nanoTime()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last))
        last = now
    }
}

/** Runs the Android main looper in step with the clock for [ms]. */
fun runFor(ms: Long) { val end = System.currentTimeMillis() + ms; waitFor(ms + 5_000) { System.currentTimeMillis() >= end } }

/** Empties the stored favourites and history, which Store keeps for the whole run. */
fun clearStore() { listOf("favorites", "history").forEach { Store.put(it, "[]") } }
