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
    private val resultsState: MutableState<List<Song>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val song = items[i]
        // The lambda reads resultsState at click time, so the queue is the latest results even
        // though they are not a remember key.
        SongRow(song, i + 1, player.current?.key == song.key,
            onClick = remember(player, song) { { player.play(song, resultsState.value) } })
    }
}
