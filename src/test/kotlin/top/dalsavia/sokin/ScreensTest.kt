/*
 * Compose UI tests that run MainActivity's content at a phone-sized window under Robolectric
 * against TestHub, finding nodes by their visible text. settled steps the main clock 40 ms and
 * waits for idle on each poll, giving animations and the hub's replies time to land. Tests walk
 * from splash to home and cover the home cards, retry, search and back handling, the charts tab,
 * favourites, the mini bar and player sheet controls, and the wide-window rail.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.click
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h740dp")
class ScreensTest {
    @get:Rule val rule = createComposeRule()
    /**
     * Started in a field initializer, so the hub is running and reachable as hub in every test.
     */
    private val hub = TestHub.start()
    private lateinit var activity: MainActivity

    /** Starts MainActivity as the launcher does and shows its content at the window's size. */
    private fun start(home: Boolean = true) {
        // clearStore runs before the activity is built, so each activity starts from whatever the
        // cleared store holds.
        initAndroid(RuntimeEnvironment.getApplication())
        clearStore()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The content is set into the rule's composition at the activity's widthDp and heightDp,
        // so the rule's finders and clock act on it.
        rule.setContent { Box(Modifier.size(activity.widthDp.dp, activity.heightDp.dp)) { activity.Content() } }
        // Home counts as ready once the editorial heading 编辑精选 appears.
        if (home) shown("编辑精选")
    }

    private fun has(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Each poll steps the main clock 40 ms and waits for idle before it tests done.
     */
    private fun settled(done: () -> Boolean) = waitFor { rule.mainClock.advanceTimeBy(40); rule.waitForIdle(); done() }
    private fun shown(text: String) = settled { has(text) }
    private fun click(text: String) { rule.onAllNodesWithText(text).onFirst().performClick(); rule.waitForIdle() }
    /**
     * Scrolls the first scrollable container until a node with the text exists. Tests needing
     * another container pick it by index.
     */
    private fun scrollTo(text: String) = rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text))
    /**
     * Goes through the activity's back handling, which the tests use to close the sheet and then
     * the search screen in turn.
     */
    @Suppress("DEPRECATION") private fun back() { activity.onBackPressed(); rule.waitForIdle() }
    private fun search(text: String) {
        // Targets the first editable field, replaces its text and fires the IME action, the same
        // path as SearchEntry's keyboard search.
        rule.onAllNodes(hasSetTextAction()).onFirst().apply { performTextClearance(); performTextInput(text); performImeAction() }
        rule.waitForIdle()
    }
    /** Clickable icons without text beside the node showing [text], in layout order. */
    private fun icons(text: String) = rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(text)) and !hasText("", substring = true))
    private fun miniBar(name: String, artists: String) = rule.onAllNodes(hasClickAction() and
        SemanticsMatcher("mini bar") { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf(name, artists) })
    private fun colorOf(text: String): Color {
        val out = mutableListOf<TextLayoutResult>()
        // Reads the colour the text was laid out with, through the GetTextLayoutResult semantics
        // action on the unmerged node.
        rule.onAllNodesWithText(text, useUnmergedTree = true).onFirst().fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(out)
        return out.first().layoutInput.style.color
    }
    /**
     * Takes the first text containing "0:" as the elapsed time, so it relies on elapsed time being
     * under a minute and found before the total.
     */
    private fun time() = rule.onAllNodes(hasText("0:", substring = true)).fetchSemanticsNodes().first().config[SemanticsProperties.Text].first().text

    @Test fun splashGivesWayToHomeAndItsCharts() {
        start(home = false)
        shown("SOKIN SOUND")
        shown("编辑精选")
        // The splash text must vanish once home shows.
        settled { !has("SOKIN SOUND") }
        listOf("先听两首", "官方榜单", "飙升榜", "音乐", "榜单", "收藏", "我的").forEach { assertTrue(it, has(it)) }
        scrollTo("全部"); click("全部")
        shown("每日更新 · 8 首")
    }

    @Test fun homeCardsAndRowsPlayTheirLists() {
        start()
        // Tapping the hero card's count line plays the chart and opens the sheet, which shows the
        // queue size.
        click("8 首 · 点一下从头听")
        shown("8 首 · 队列")
        assertTrue(has("晴天"))
        back()
        scrollTo("晨雾"); click("晨雾")
        shown("23 首 · 队列")
        back()
        // The second scrollable is the charts row. 空榜 has no songs, so tapping it opens no player.
        rule.onAllNodes(hasScrollToIndexAction())[1].performScrollToNode(hasText("空榜"))
        click("空榜")
        assertFalse(has("正在播放"))
    }

    @Test fun unreachableHubOffersRetry() {
        hub.down = true
        start(home = false)
        shown("没能连上曲库")
        hub.down = false
        // Retry bumps the tick, and the reload replaces the error with home.
        click("重试")
        shown("编辑精选")
        assertFalse(has("没能连上曲库"))
    }

    @Test fun searchOpensFromHomeAndBackClosesSheetThenSearch() {
        start()
        search("周杰伦")
        shown("「周杰伦」共 3 首")
        click("播放全部")
        shown("3 首 · 队列")
        back()
        settled { !has("正在播放") }
        // A blank query leaves the previous results in place.
        search("   ")
        assertTrue(has("「周杰伦」共 3 首"))
        // The later search is the slower one, so it must still win: the earlier 周杰伦 answer may
        // neither blank nor replace the 稻香 results.
        hub.slow += mapOf("周杰伦" to 300L, "稻香" to 1500L)
        search("周杰伦"); search("稻香")
        // The assertFalse inside the poll fails at once if the empty-results text ever appears.
        settled { assertFalse(has("没有找到")); has("「稻香」共 1 首") }
        search("没有这首")
        shown("没有找到")
        back()
        shown("今天想听点什么")
        click("搜索")
        shown("大家都在搜")
        // Tapping a suggested query runs it; "01" is the first row's index label from SongRow.
        click("孤勇者")
        shown("「孤勇者」共 1 首")
        click("01")
        shown("1 首 · 队列")
    }

    @Test fun chartsTabPlaysAChartAndMarksThePlayingSong() {
        start()
        click("榜单")
        shown("每日更新 · 8 首")
        // The first text-free clickable beside the chart name plays that chart.
        icons("飙升榜").onFirst().performClick()
        shown("8 首 · 队列")
        back()
        settled { !has("正在播放") }
        // After 飙升榜 plays, its first song 晴天 is tinted olive in the list while other rows keep the
        // ink colour.
        assertEquals(C.olive, colorOf("晴天"))
        assertEquals(C.ink, colorOf("孤勇者"))
    }

    @Test fun favouritesFromTheSheetShowInTheirTabAndMine() {
        start()
        click("收藏")
        shown("还没有收藏")
        click("音乐")
        shown("编辑精选")
        click("8 首 · 点一下从头听")
        shown("正在播放")
        // Index 1 among the sheet's icon buttons is taken to be the favourite toggle.
        icons("正在播放")[1].performClick()
        back()
        click("收藏")
        settled { !has("还没有收藏") }
        click("晴天")
        shown("1 首 · 队列")
        back()
        click("我的")
        shown("收藏 1 首 · 最近播放 1 首")
    }

    @Test fun miniBarAndPlayerSheetControls() {
        start()
        click("8 首 · 点一下从头听")
        // Waits for two seconds of play so that a pause can be measured. The string comparison
        // holds while minutes stay single-digit.
        settled { time() >= "0:02" }
        back()
        val bar = miniBar("晴天", "周杰伦").onFirst()
        // The mini bar's first clickable child pauses playback; tapping the bar itself then opens
        // the sheet.
        bar.onChildren().filter(hasClickAction())[0].performClick()
        bar.performClick()
        // The sheet's mode line shows the loop mode and the source's display name.
        shown("顺序播放  ·  酷我")
        val paused = time()
        val later = System.currentTimeMillis() + 1_500
        // Measured in wall-clock time rather than the test clock, so the paused time must hold for
        // 1.5 s of real time.
        settled { System.currentTimeMillis() >= later }
        assertEquals(paused, time())
        icons("正在播放")[2].performClick()
        shown("单曲循环  ·  酷我")
        val end = rule.onAllNodesWithText("0:24").onFirst().fetchSemanticsNode().boundsInRoot
        // The point 12 px above the 0:24 label, at the horizontal centre, is expected to hit the
        // slider's midpoint; half of 24 s gives 0:12.
        rule.onRoot().performTouchInput { click(Offset(centerX, end.top - 12f)) }
        shown("0:12")
        // By the order icons() returns them, index 5 skips to the next song, 3 goes back, and 0
        // closes the sheet.
        icons("正在播放")[5].performClick()
        shown("孤勇者")
        icons("正在播放")[3].performClick()
        shown("晴天")
        icons("正在播放")[0].performClick()
        settled { !has("正在播放") }
        // The mini bar's second clickable child skips to the next song, 孤勇者 by 陈奕迅.
        miniBar("晴天", "周杰伦").onFirst().onChildren().filter(hasClickAction())[1].performClick()
        settled { miniBar("孤勇者", "陈奕迅").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Wide qualifiers switch to the side rail, which shows its brand text and no 音乐 icon with a
     * content description.
     */
    @Test @Config(qualifiers = "w1000dp-h700dp")
    fun wideWindowShowsTheSideRail() {
        start()
        assertTrue(has("SOUND · 朔声"))
        assertTrue(rule.onAllNodesWithContentDescription("音乐").fetchSemanticsNodes().isEmpty())
    }
}
