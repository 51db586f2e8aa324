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
        charts = runBlocking { Api.home() }
        ctrl = PlayerController()
    }

    private fun chart(name: String) = charts.first { it.name == name }.songs
    private fun song(name: String) = charts.flatMap { it.songs }.first { it.name == name }

    @Test fun playResolvesLoadsAndMovesOn() {
        val list = chart("飙升榜")
        ctrl.playAll(list)
        assertTrue(ctrl.loading)
        waitFor { ctrl.playing && !ctrl.loading && ctrl.position > 500 }
        assertEquals("晴天", ctrl.current?.name)
        assertEquals(24_000L, ctrl.duration)
    }
}
