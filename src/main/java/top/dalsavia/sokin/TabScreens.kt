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

@Suppress("UNCHECKED_CAST")
private fun item(f: Function3<LazyItemScope, *, Int, Unit>) = f as @Composable LazyItemScope.() -> Unit

/** Loads the chart lists once per [tick]; an empty answer counts as a failure. */
@Composable
private fun rememberCharts(tick: Int, err: MutableState<String?>): MutableState<List<ChartList>> {
    val lists = remember { mutableStateOf<List<ChartList>>(emptyList()) }
    LaunchedEffect(tick) {
        err.value = null
        val got = Api.home()
        lists.value = got
        if (got.isEmpty()) err.value = "曲库没有回应，稍后再试"
    }
    return lists
}

@Composable
fun HomeScreen(ctrl: PlayerController, onSearch: (String) -> Unit, onShowCharts: () -> Unit) {
    val err = remember { mutableStateOf<String?>(null) }
    val tick = remember { mutableIntStateOf(0) }
    val lists = rememberCharts(tick.intValue, err)
    BoxWithConstraints(Modifier.fillMaxSize().statusBarsPadding()) {
        val wide = maxWidth > 600.dp
        val charts = lists.value
        val allSongs = charts.flatMap { it.songs }
        LazyColumn(Modifier.fillMaxSize()) {
            item(content = HomeSearchItem(onSearch))
            when {
                err.value != null -> item(content = HomeErrorItem(err, tick))
                charts.isEmpty() -> item(content = `ComposableSingletons$ScreensKt`.lambda_4)
                else -> {
                    item(content = HomeHeroItem(charts.first(), wide, ctrl))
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
    val charts = rememberCharts(0, err).value
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        if (charts.isEmpty()) LazyColumn {
            item(content = item(`ComposableSingletons$ScreensKt`.lambda_1))
            item(content = `ComposableSingletons$ScreensKt`.lambda_4)
        } else {
            LazyColumn(Modifier.height(0.dp)) {}
            Column { `ComposableSingletons$ScreensKt$1`.INSTANCE(androidx.compose.foundation.lazy.LazyItemScopeStub) }
            ChartsContent(charts, ctrl)
        }
    }
}
