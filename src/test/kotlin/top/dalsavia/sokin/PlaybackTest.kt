/*
 * Drives a real PlayerController against TestHub's streams under Robolectric, polling its
 * observable state with waitFor and runFor. Setup order matters: the hub starts, initAndroid binds
 * the application, clearStore runs, and the home charts load, all before the controller is
 * constructed. Tests cover resolving and playing, pausing without resolving again, queue wrapping,
 * loop modes, seeking, the trial limit, error messages, stale resolves, and persistence across
 * controllers.
 */
package top.dalsavia.sokin

import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private lateinit var charts: List<ChartList>
    private lateinit var ctrl: PlayerController

    @Before fun setUp() {
        TestHub.start()
        initAndroid(RuntimeEnvironment.getApplication())
        clearStore()
        charts = runBlocking { Api.home() }
        ctrl = PlayerController()
    }

    private fun chart(name: String) = charts.first { it.name == name }.songs
    private fun song(name: String) = charts.flatMap { it.songs }.first { it.name == name }

    @Test fun playResolvesLoadsAndMovesOn() {
        val list = chart("飙升榜")
        ctrl.playAll(list)
        // loading is already true straight after playAll, before any resolve has answered.
        assertTrue(ctrl.loading)
        waitFor { ctrl.playing && !ctrl.loading && ctrl.position > 500 }
        assertEquals("晴天", ctrl.current?.name)
        // 24,000 ms is the duration expected for 晴天 from the hub.
        assertEquals(24_000L, ctrl.duration)
    }

    private fun urlRequests() = TestHub.hub.requests.count { it.startsWith("/api/url?") }

    @Test fun toggleResumesWithoutResolvingAgain() {
        ctrl.play(song("晴天"))
        waitFor { ctrl.playing && ctrl.position > 500 }
        ctrl.toggle()
        assertFalse(ctrl.playing)
        val paused = ctrl.position
        runFor(700)
        // While paused, position may move by less than 400 ms across 700 ms of waiting.
        assertTrue(ctrl.position < paused + 400)
        ctrl.toggle()
        assertTrue(ctrl.playing)
        waitFor { ctrl.position > paused + 500 }
        // Exactly one url request overall: resuming reuses the stream that was already resolved.
        assertEquals(1, urlRequests())
    }

    @Test fun nextAndPrevWrapAndPrevRestartsAfterFourSeconds() {
        val list = chart("热歌榜")
        ctrl.play(list.first(), list)
        // Once past four seconds, the first prev restarts the current song instead of going back.
        waitFor { ctrl.position > 4300 }
        ctrl.prev()
        waitFor { ctrl.position < 2000 }
        assertEquals("稻香", ctrl.current?.name)
        assertTrue(ctrl.playing)
        // Near the start of the first song, prev moves back and wraps to the last song, 南风; next
        // then wraps forward again.
        ctrl.prev()
        assertEquals("南风", ctrl.current?.name)
        ctrl.next()
        assertEquals("稻香", ctrl.current?.name)
        // From the third song just after it starts, prev goes to the second song, 江南.
        ctrl.play(list[2], list)
        ctrl.prev()
        assertEquals("江南", ctrl.current?.name)
    }

    @Test fun loopModesAtTheEndOfASong() {
        ctrl.playAll(chart("短歌"))
        waitFor { ctrl.current?.name == "两分钟" && ctrl.playing }
        // One cycle gives loopMode 1, which replays the song: position passes 2 s, then drops back
        // into 1..1000 ms with 两分钟 still current.
        ctrl.cycleLoop()
        assertEquals(1, ctrl.loopMode)
        waitFor { ctrl.position > 2000 }
        waitFor { ctrl.position in 1..1000 }
        assertEquals("两分钟", ctrl.current?.name)
        // The second cycle gives a mode in which six nexts all stay inside the list. The third
        // returns to 0, so the modes form a cycle of three.
        ctrl.cycleLoop()
        val list = chart("飙升榜")
        ctrl.play(list.first(), list)
        repeat(6) { ctrl.next(); assertTrue(ctrl.current in list) }
        ctrl.cycleLoop()
        assertEquals(0, ctrl.loopMode)
    }

    @Test fun seekMovesToTheSlidersFraction() {
        ctrl.play(song("晴天"))
        waitFor { ctrl.playing && ctrl.duration == 24_000L && ctrl.position > 0 }
        ctrl.seek(0.5f)
        // seek sets the position at once, half of 24,000 ms being 12,000 ms, and playback then
        // continues from there.
        assertEquals(12_000L, ctrl.position)
        waitFor { ctrl.position > 12_300 }
        assertTrue(ctrl.position < 14_000)
    }

    @Test fun trialStopsAtItsPreview() {
        ctrl.play(song("灯塔"))
        // A trialLeft of 5 matches a stop between 5,000 and 6,000 ms, and the stop sets no error.
        waitFor { ctrl.trialLeft == 5 && ctrl.playing }
        waitFor { !ctrl.playing }
        assertTrue(ctrl.position in 5_000..6_000)
        assertEquals(null, ctrl.error)
    }

    @Test fun missingAndBrokenStreamsShowTheirErrors() {
        ctrl.play(song("旧信封"))
        waitFor { ctrl.error != null }
        // A resolve failure surfaces the hub's message and clears loading.
        assertEquals("QQ音乐没有这首歌的音源", ctrl.error)
        assertFalse(ctrl.loading)
        ctrl.play(song("慢车"))
        // Starting another song clears the previous error at once.
        assertEquals(null, ctrl.error)
        waitFor { ctrl.error != null }
        // A stream answering 404 surfaces an error containing that status, and playback does not
        // start.
        assertTrue(ctrl.error!!, ctrl.error!!.contains("404"))
        assertFalse(ctrl.playing)
    }

    @Test fun aLaterPlayWinsOverAnEarlierSlowResolve() {
        val a = song("晴天")
        // Delays the resolve of 晴天 by 1.5 s so the second play answers first. The stale result
        // must neither change the current song nor fetch its stream.
        TestHub.hub.slow[a.id] = 1500
        ctrl.play(a); ctrl.play(song("江南"))
        waitFor { ctrl.playing && ctrl.position > 500 }
        runFor(1500)
        assertEquals("江南", ctrl.current?.name)
        assertFalse(TestHub.hub.requests.any { it.startsWith("/stream/${a.source}/${a.id}") })
    }

    @Test fun undecodableStoredListsAreKeptAside() {
        // This entry does not decode as a stored list; a new controller must keep the raw text
        // under favorites.unread.
        val stored = "[{\"source\": \"kw\", \"id\": \"1\", \"vip\": \"yes\"}]"
        Store.put("favorites", stored)
        PlayerController().play(song("晴天"))
        assertEquals(stored, Store.get("favorites.unread"))
    }

    @Test fun favouritesAndHistoryOutliveTheController() {
        val a = song("晴天"); val b = song("江南")
        // Toggling a twice removes it and leaves only b; favouriting the current song afterwards
        // adds a back after b.
        ctrl.toggleFav(a); ctrl.toggleFav(b); ctrl.toggleFav(a)
        ctrl.play(a); ctrl.toggleFav()
        assertTrue(ctrl.isFav)
        // 45 extra plays push history past its cap. A new controller then sees 40 entries, with
        // the replayed a at the front and not duplicated.
        repeat(45) { ctrl.play(Song(source = "x", id = "$it")) }
        ctrl.play(a)
        val again = PlayerController()
        assertEquals(listOf(a, b).map { it.key }, again.favorites.map { it.key })
        assertEquals(40, again.history.size)
        assertEquals(listOf(a.key, "x:44", "x:43"), again.history.take(3).map { it.key })
        assertEquals(1, again.history.count { it.key == a.key })
    }
}
