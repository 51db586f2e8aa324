/*
 * Renders the home screen's charts block: a header row with a label and a tappable "全部" text that
 * calls onOpenCharts, then a horizontally scrolling row of chart cards. The cards come from the
 * shared lists state, so assigning a new list to it redraws the row. Tapping a card plays that
 * chart's first song, with the chart's songs as the queue; an empty chart plays nothing.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class HomeChartsSection(
    private val player: PlayerController,
    private val onOpenCharts: () -> Unit,
    private val lists: MutableState<List<ChartList>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column {
            Spacer(Modifier.height(28.dp))
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                SectionLabel("官方榜单", "CHARTS")
                // The weighted spacer takes all leftover width, which pushes the "全部" text to the
                // right edge while the label stays on the left.
                Spacer(Modifier.weight(1f))
                Text(
                    "全部",
                    color = C.inkSoft,
                    fontSize = 11.sp,
                    modifier = Modifier.clickable { onOpenCharts() },
                )
            }
            Spacer(Modifier.height(12.dp))
            LazyRow(
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Reading lists.value here ties this composable to the state. A chart with no songs
                // plays nothing.
                items(lists.value) { list ->
                    ChartRankCard(list) { player.playAll(list.songs) }
                }
            }
        }
    }
}
