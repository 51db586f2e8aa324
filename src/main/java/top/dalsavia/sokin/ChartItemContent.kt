/*
 * Draws the chart card at an index; tapping plays the chart's first song with all its songs
 * queued, and does nothing for an empty chart.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ChartItemContent(
  private val items: List<ChartList>,
  private val player: PlayerController,){
  @Composable
  fun LazyItemScope.Content(index: Int){
    val list = items[index]
    ChartCard(list){
      list.songs.firstOrNull()?.let {song->
        player.play(song, list.songs)
      }
    }
  }
}
