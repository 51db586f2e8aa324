/*
 * Builds the app's root screen from a tab content area, a mini player bar, a full-screen player
 * sheet and a splash overlay. The layout is a left side rail when there is room and a bottom
 * navigation bar otherwise. App holds the UI state (splash, tab, search visibility and query) and
 * one remembered PlayerController, and passes callbacks down so child composables change that
 * state only through them. Content picks the screen to show, MiniBar reads playback progress from
 * the controller and asks to open the sheet, and the back handler closes the sheet before it
 * closes search.
 */
package top.dalsavia.sokin

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun App() {
    // Starts true and turns false only when SplashContent calls onEnd, which removes the splash
    // overlay.
    var splash by remember { mutableStateOf(true) }
    // Any value outside 0 to 2 falls through to MineScreen in Content's else branch.
    var tab by remember { mutableStateOf(0) }            // 0音乐 1榜单 2收藏 3我的
    var searchOpen by remember { mutableStateOf(false) }
    // Set in the same onSearch callback as searchOpen, so SearchScreen opens with the query that
    // triggered it.
    var searchSeed by remember { mutableStateOf("") }
    // Remembered once for the life of App, so every composable below shares this one controller
    // across recompositions.
    val ctrl = remember { PlayerController() }

    BoxWithConstraints(Modifier.fillMaxSize().background(C.paper)) {
        // The same 840dp threshold is used in Content; for example, a 1000dp window gets the side
        // rail and an 820dp content column.
        val wide = maxWidth > 840.dp

        if (wide) {
            // 宽屏/桌面：左侧导航栏
            Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
                SideRail(tab = tab, onSelect = { tab = it })
                // The rail keeps its fixed 210dp width, and this box takes all of the remaining
                // horizontal space through weight.
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    Column(Modifier.fillMaxSize()) {
                        Box(Modifier.weight(1f).fillMaxWidth()) {
                            // Content receives the full window width, not the narrower space left
                            // beside the rail.
                            Content(this@BoxWithConstraints.maxWidth, tab, ctrl, searchOpen, searchSeed,
                                onSearch = { q -> searchSeed = q; searchOpen = true },
                                onShowCharts = { tab = 1 },
                                onCloseSearch = { searchOpen = false })
                        }
                        // The sheet opens only when a song is current; its visibility also checks
                        // current, so it hides again if current becomes null.
                        MiniBar(ctrl, onOpenSheet = { if (ctrl.current != null) ctrl.sheetOpen = true })
                    }
                }
            }
        } else {
            // 窄屏/手机：底部导航
            Column(Modifier.fillMaxSize()) {
                // Weight lets the content take whatever height the mini bar and bottom navigation
                // leave, so both bars stay pinned to the bottom.
                Box(Modifier.weight(1f)) {
                    Content(this@BoxWithConstraints.maxWidth, tab, ctrl, searchOpen, searchSeed,
                        onSearch = { q -> searchSeed = q; searchOpen = true },
                        onShowCharts = { tab = 1 },
                        onCloseSearch = { searchOpen = false })
                }
                MiniBar(ctrl, onOpenSheet = { if (ctrl.current != null) ctrl.sheetOpen = true })
                BottomNav(tab = tab, onSelect = { tab = it })
            }
        }

        // 全屏播放器（向上滑入）
        AnimatedVisibility(
            visible = ctrl.sheetOpen && ctrl.current != null,
            enter = slideInVertically(tween(320)) { it },
            exit = slideOutVertically(tween(260)) { it }
        ) { PlayerSheetContent(ctrl)(this) }

        // 启动页
        AnimatedVisibility(visible = splash, exit = fadeOut(tween(420))) {
            // Declared after the sheet so it draws above everything else, and it fades out over
            // 420ms once onEnd fires.
            SplashContent(onEnd = { splash = false })(this)
        }
    }

    // Enabled only when there is something to close, so the back press otherwise reaches the
    // platform.
    BackHandler(enabled = ctrl.sheetOpen || searchOpen) {
        // The sheet closes first: with both the sheet and search open, the first back press closes
        // the sheet and the second closes search.
        when { ctrl.sheetOpen -> ctrl.sheetOpen = false; else -> searchOpen = false }
    }
}

/**
 * Centers a top-aligned content column, capped at 820dp when the width exceeds 840dp (900dp gives
 * 820dp, 600dp gives 600dp), and chooses the screen. Search overrides the tab without changing it,
 * so closing search returns to the same tab.
 */
@Composable
private fun Content(
    width: Dp, tab: Int, ctrl: PlayerController, searchOpen: Boolean, searchSeed: String,
    onSearch: (String) -> Unit, onShowCharts: () -> Unit, onCloseSearch: () -> Unit
) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Box(Modifier.fillMaxHeight().width(if (width > 840.dp) 820.dp else width)) {
            when {
                searchOpen -> SearchScreen(ctrl, searchSeed, onCloseSearch)
                tab == 0 -> HomeScreen(ctrl, onSearch, onShowCharts)
                tab == 1 -> ChartsScreen(ctrl)
                tab == 2 -> LibraryScreen(ctrl)
                else -> MineScreen(ctrl)
            }
        }
    }
}

/* ---------------- 桌面左侧导航栏 ---------------- */

@Composable
private fun SideRail(tab: Int, onSelect: (Int) -> Unit) {
    // The third element of each triple is the tab index passed to onSelect, and it matches the
    // branches in Content.
    val items = listOf(
        Triple("音乐", Icons.Filled.Home, 0),
        Triple("榜单", Icons.Filled.BarChart, 1),
        Triple("收藏", Icons.Filled.Favorite, 2),
        Triple("我的", Icons.Filled.Person, 3)
    )
    Column(
        Modifier.width(210.dp).fillMaxHeight().background(C.paperDeep).padding(horizontal = 18.dp, vertical = 30.dp)
    ) {
        Text("SOKIN", color = C.ink, fontSize = 20.sp, fontFamily = displayFont, letterSpacing = 3.sp)
        Spacer(Modifier.height(2.dp))
        Text("SOUND · 朔声", color = C.inkFaint, fontSize = 8.sp, letterSpacing = 2.sp)
        Spacer(Modifier.height(42.dp))
        // The selected item gets the card background and ink tint, while the others blend into the
        // rail's background.
        items.forEach { (label, ic, idx) ->
            val selected = tab == idx
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                    .background(if (selected) C.card else C.paperDeep)
                    .clickable { onSelect(idx) }
                    .padding(horizontal = 12.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
            ) {
                // No content description is given here; the text label beside the icon carries the
                // meaning.
                Icon(ic, null, Modifier.size(18.dp), tint = if (selected) C.ink else C.inkFaint)
                Spacer(Modifier.width(10.dp))
                Text(label, color = if (selected) C.ink else C.inkSoft, fontSize = 13.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
            }
            Spacer(Modifier.height(4.dp))
        }
        // Weight takes up the leftover height, which pushes the version footer to the bottom of
        // the rail.
        Spacer(Modifier.weight(1f))
        Text("v1.0.0 · 原生客户端", color = C.inkFaint, fontSize = 9.sp)
        Spacer(Modifier.height(4.dp))
        Text("SOKIN LAB", color = C.inkFaint.copy(alpha = 0.7f), fontSize = 9.sp, letterSpacing = 1.5.sp)
    }
}

/* ---------------- 底部导航 ---------------- */

@Composable
private fun BottomNav(tab: Int, onSelect: (Int) -> Unit) {
    // The same label, icon and index mapping as SideRail, so both navigation styles select the
    // same tabs.
    val items = listOf(
        Triple("音乐", Icons.Filled.Home, 0),
        Triple("榜单", Icons.Filled.BarChart, 1),
        Triple("收藏", Icons.Filled.Favorite, 2),
        Triple("我的", Icons.Filled.Person, 3)
    )
    // Pads the column so the navigation row sits above the system navigation bar.
    Column(Modifier.navigationBarsPadding()) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(C.lineSoft))
        Row(
            Modifier.fillMaxWidth().background(C.paper).padding(top = 6.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            items.forEach { (label, icon, idx) ->
                val selected = tab == idx
                Column(
                    Modifier.weight(1f)
                        .clickable(remember { MutableInteractionSource() }, indication = null) { onSelect(idx) }
                        .padding(vertical = 2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Unlike SideRail, the label doubles as the icon's content description.
                    Icon(icon, label, Modifier.size(21.dp), tint = if (selected) C.ink else C.inkFaint)
                    Spacer(Modifier.height(3.dp))
                    Text(label, color = if (selected) C.ink else C.inkFaint, fontSize = 9.sp,
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal, fontFamily = bodyFont)
                }
            }
        }
    }
}

/* ---------------- 底部迷你播放条 ---------------- */

@Composable
private fun MiniBar(ctrl: PlayerController, onOpenSheet: () -> Unit) {
    // When this is null nothing is loaded: placeholder texts appear, the controls are hidden and
    // the bar is not clickable.
    val s = ctrl.current
    // The zero-duration guard avoids dividing by zero; for example, position 30000 with duration
    // 120000 gives 0.25.
    val prog = if (ctrl.duration > 0) ctrl.position.toFloat() / ctrl.duration else 0f
    Column(
        Modifier.fillMaxWidth().background(C.card).clickable(enabled = s != null) { onOpenSheet() }
    ) {
        // 极细进度线
        Box(Modifier.fillMaxWidth().height(2.dp).background(C.lineSoft)) {
            // The fraction is clamped to 0..1, so a position past the duration never draws beyond
            // the full width.
            Box(Modifier.fillMaxHeight().fillMaxWidth(prog.coerceIn(0f, 1f)).background(C.olive))
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Cover(s?.cover ?: "", Modifier.size(40.dp), radius = 6.dp)
            Spacer(Modifier.width(11.dp))
            Column(Modifier.weight(1f)) {
                // Without a current song, the title falls back to a faded placeholder and the
                // subtitle prompts the user to search.
                Text(s?.name ?: "未播放", color = if (s == null) C.inkFaint else C.ink,
                    fontSize = 13.5.sp, fontWeight = FontWeight.Medium, fontFamily = bodyFont,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(2.dp))
                Text(s?.artists ?: "搜索一首歌开始", color = C.inkFaint, fontSize = 10.5.sp,
                    fontFamily = bodyFont, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            if (s != null) {
                // Tapping this button only toggles playback through the controller and does not
                // open the sheet, and it shows no ripple.
                val ms = remember { MutableInteractionSource() }
                Box(Modifier.size(34.dp).clip(CircleShape)
                    .clickable(ms, indication = null) { ctrl.toggle() }, contentAlignment = Alignment.Center) {
                    // The icon follows ctrl.playing, showing pause while playing and play
                    // otherwise.
                    Icon(if (ctrl.playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, null,
                        Modifier.size(23.dp), tint = C.ink)
                }
                Spacer(Modifier.width(4.dp))
                val ms2 = remember { MutableInteractionSource() }
                // Skips to the next track through the controller, again with the ripple turned
                // off.
                Box(Modifier.size(34.dp).clip(CircleShape)
                    .clickable(ms2, indication = null) { ctrl.next() }, contentAlignment = Alignment.Center) {
                    Icon(Icons.Filled.SkipNext, null, Modifier.size(21.dp), tint = C.ink)
                }
            }
        }
    }
}
