/*
 * Renders the charts tab as a scrolling list in which each chart shows a header (cover, name, tag,
 * song count and a play-all button) followed by a preview of its first four songs. All playback
 * goes through the shared PlayerController: the header button hands it the whole chart, a preview
 * row plays its song with the full chart as context, and the controller's current song decides
 * which row is highlighted.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 「排行」页：榜单列表 */
@Composable
internal fun ChartsContent(charts: List<ChartList>, player: PlayerController) {
    LazyColumn {
        // No key is supplied, so list items are identified by position.
        items(charts) { list ->
            Column(Modifier.padding(horizontal = 20.dp, vertical = 10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // 榜单没有封面时用第一首歌的封面
                    Cover(
                        list.cover.ifBlank { list.songs.firstOrNull()?.cover ?: "" },
                        Modifier.size(58.dp),
                        10.dp,
                    )
                    Spacer(Modifier.width(12.dp))
                    // The weight takes the remaining width, which keeps the play button pinned to
                    // the right edge.
                    Column(Modifier.weight(1f)) {
                        Text(list.name, color = C.ink, fontSize = 17.sp, fontFamily = displayFont)
                        Spacer(Modifier.height(2.dp))
                        // The count is of the whole chart, not only the four previewed songs.
                        Text("${list.tag} \u00b7 ${list.songs.size} \u9996", color = C.inkFaint, fontSize = 10.sp)
                    }
                    Box(
                        Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(C.ink)
                            .clickable { player.playAll(list.songs) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Filled.PlayArrow, null, Modifier.size(18.dp), tint = C.paper)
                    }
                }
                Spacer(Modifier.height(6.dp))
                // Rank numbers start at 1. A chart with fewer than four songs shows all of them,
                // and an empty chart shows none.
                list.songs.take(4).forEachIndexed { index, song ->
                    SongRow(song, index + 1, player.current?.key == song.key) {
                        player.play(song, list.songs)
                    }
                }
                // Each entry, the last included, ends with a 1dp divider.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(C.lineSoft)
                )
            }
        }
    }
}
