/*
 * The four tabs: home (search entry, editorial hero, start-here songs, charts row and new songs,
 * or the error item with its retry), charts, favourites and mine. Home and charts load their
 * chart lists through Api.home(); favourites and mine read the controller's lists.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Loads the chart lists once per [tick]; an empty answer counts as a failure. */
@Composable
private fun rememberCharts(tick: Int, err: MutableState<String?>): MutableState<List<ChartList>> {
    // Survives recompositions; the effect below overwrites it on each load.
    val lists = remember { mutableStateOf<List<ChartList>>(emptyList()) }
    // Restarts whenever tick changes and cancels any load still in flight. Clearing err first
    // sends HomeScreen back to its loading item while a retry runs.
    LaunchedEffect(tick) {
        err.value = null
        val got = Api.home()
        // Stored even when empty, so after a failure the screens see no charts as well as the
        // error.
        lists.value = got
        if (got.isEmpty()) err.value = "曲库没有回应，稍后再试"
    }
    return lists
}

@Composable
fun HomeScreen(ctrl: PlayerController, onSearch: (String) -> Unit, onShowCharts: () -> Unit) {
    // Both are passed to HomeErrorItem; when tick changes, rememberCharts reloads.
    val err = remember { mutableStateOf<String?>(null) }
    val tick = remember { mutableIntStateOf(0) }
    val lists = rememberCharts(tick.intValue, err)
    BoxWithConstraints(Modifier.fillMaxSize().statusBarsPadding()) {
        // Windows wider than 600dp get the taller hero layout.
        val wide = maxWidth > 600.dp
        val charts = lists.value
        // Songs of every chart, in chart order. The start-here item takes the first two, and the
        // new-songs section receives the whole list.
        val allSongs = charts.flatMap { it.songs }
        LazyColumn(Modifier.fillMaxSize()) {
            item { HomeSearchItem(onSearch)(this) }
            when {
                err.value != null -> item { HomeErrorItem(err, tick)(this) }
                charts.isEmpty() -> item(content = ScreenItems.chartsLoading)
                else -> {
                    // The first chart feeds the hero card.
                    item { HomeHeroItem(charts.first(), wide, ctrl)(this) }
                    // This item is drawn through a Content() member rather than being invoked with
                    // the scope.
                    item { with(HomeSongsItem(allSongs.take(2), ctrl)) { Content() } }
                    item { HomeChartsSection(ctrl, onShowCharts, lists)(this) }
                    item { HomeNewSongsSection(allSongs, ctrl)(this) }
                }
            }
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}

@Composable
fun ChartsScreen(ctrl: PlayerController) {
    val err = remember { mutableStateOf<String?>(null) }
    // Key 0 never changes, so this tab loads once on entering composition and offers no retry; its
    // err is kept but not displayed here.
    val charts = rememberCharts(0, err).value
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        // An empty list shows the loading item, whether the load is still running or has failed.
        if (charts.isEmpty()) LazyColumn {
            item { ChartsTitleItem.INSTANCE(this) }
            item(content = ScreenItems.chartsLoading)
        } else ChartsContent(charts, ctrl)
    }
}

@Composable
fun LibraryScreen(ctrl: PlayerController) {
    // Copied during composition; the key and content-type helpers index into this same copy.
    val favs = ctrl.favorites.toList()
    LazyColumn(Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 0.dp)) {
        item { FavoritesTitleItem.INSTANCE(this) }
        if (favs.isEmpty()) item { FavoritesEmptyItem.INSTANCE(this) }
        else items(favs.size, LibraryItemKey({ _, s -> s.key }, favs), LibraryItemContentType(favs)) {
            Row(Modifier.padding(horizontal = 20.dp)) { LibrarySongItem(favs, ctrl, ctrl.favorites)(this@items, it) }
        }
    }
}

@Composable
fun MineScreen(ctrl: PlayerController) {
    // Copied once per composition, so the header count and the rows agree.
    val history = ctrl.history.toList()
    LazyColumn(Modifier.fillMaxSize().statusBarsPadding()) {
        item {
            Column(Modifier.padding(start = 20.dp, end = 20.dp, top = 18.dp, bottom = 8.dp)) {
                Text("我的", color = C.ink, fontSize = 28.sp, fontFamily = displayFont)
                Spacer(Modifier.height(4.dp))
                // The favourites count reads the live list, while the history count comes from the
                // copy above.
                Text("收藏 ${ctrl.favorites.size} 首 · 最近播放 ${history.size} 首", color = C.inkFaint, fontSize = 11.sp)
                Spacer(Modifier.height(16.dp))
                SectionLabel("最近播放", "HISTORY")
            }
        }
        // Built like the favourites rows, but with no empty state: an empty history shows only the
        // header.
        items(history.size, LibraryItemKey({ _, s -> s.key }, history), LibraryItemContentType(history)) {
            Row(Modifier.padding(horizontal = 20.dp)) { LibrarySongItem(history, ctrl, ctrl.history)(this@items, it) }
        }
    }
}
