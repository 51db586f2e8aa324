/*
 * Robolectric tests of Api against TestHub's local hub. Each test starts the hub, calls Api, then
 * checks the result and the request paths the hub recorded. They cover the home fallback chain,
 * query trimming, the artist listing, and how resolve walks through alternative sources.
 */
package top.dalsavia.sokin

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private val hub = TestHub.hub

    @Before fun setUp() { TestHub.start() }

    private fun urlRequests() = hub.requests.filter { it.startsWith("/api/url?") }
    /**
     * Looks a song up by name in the home charts. The lookup makes requests of its own, which is
     * why the resolve tests clear the log afterwards.
     */
    private fun song(name: String) = runBlocking { Api.home() }.flatMap { it.songs }.first { it.name == name }

    @Test fun homeComesFromBootstrapAndFallsBackToOfficialCharts() = runBlocking {
        val lists = Api.home()
        assertEquals(listOf("飙升榜", "新歌榜", "热歌榜", "短歌", "空榜"), lists.map { it.name })
        // A successful bootstrap is the only request made; the fallback path is never touched.
        assertEquals(listOf("/api/home/bootstrap?limit=24"), hub.requests)
        // With bootstrap failing, the official charts path must yield the same names. With the hub
        // down, the result is an empty list rather than an exception.
        hub.failing += "/api/home/bootstrap"
        assertEquals(lists.map { it.name }, Api.home().map { it.name })
        assertEquals("/api/charts/official?limit=24", hub.requests.last())
        hub.down = true
        assertTrue(Api.home().isEmpty())
    }

    @Test fun searchTrimsTheQueryAndSkipsBlankOnes() = runBlocking {
        assertTrue(Api.search("   ").isEmpty())
        assertTrue(hub.requests.isEmpty())
        assertEquals(listOf("晴天", "稻香", "告白气球"), Api.search("  周杰伦 ").map { it.name })
        assertTrue(hub.requests.single().startsWith("/api/search?q=" + URLEncoder.encode("周杰伦", "UTF-8") + "&"))
        assertEquals(1, Api.search("孤勇者").size)
    }

    @Test fun artistDeepListsTheArtistsSongs() = runBlocking {
        assertEquals(listOf("江南", "修炼爱情"), Api.artistDeep("林俊杰").map { it.name })
    }

    @Test fun resolveTriesAlternativesOnceEach() {
        val song = song("孤勇者")
        hub.requests.clear()
        val info = runBlocking { Api.resolve(song) }
        assertTrue(info.ok)
        assertTrue(info.stream.endsWith("/stream/qq/3001.wav"))
        // The first query parameter of each url request shows the order: kg first, then qq, each
        // tried once.
        assertEquals(listOf("source=kg", "source=qq"), urlRequests().map { it.substringAfter('?').substringBefore('&') })
    }

    @Test fun resolveStopsAfterFourAndReturnsTheLastFailure() {
        val song = song("风筝")
        hub.requests.clear()
        val info = runBlocking { Api.resolve(song) }
        assertFalse(info.ok)
        assertEquals("酷我没有这首歌的音源", info.error)
        // Four url requests at most, and the error reported is the last one's message.
        assertEquals(4, urlRequests().size)
        assertFalse(urlRequests().any { "id=4005" in it })
    }
}
