/*
 * Renders a search row by index with its 1-based position and a playing flag from key comparison.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/* Search result row: clicking plays the song with the current results as the queue. */
internal class SearchSongItem(
    private val items: List<Song>,
    private val player: PlayerController,
    private val resultsDelegate: MutableState<List<Song>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val it = items[i]
        // The lambda reads resultsDelegate at click time, so the queue is the latest results even
        // though they are not a remember key.
        SongRow(it, i + 1, player.current?.key == it.key,
            onClick = remember(player, it) { { val r = resultsDelegate.value; player.play(it, r) } })
    }
}
