/*
 * Renders one lazy-list row by index: the song is looked up in items, and SongRow gets its
 * position, a playing flag and a click handler built by LibrarySongClick.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

/* Library song row: numbered from 1, highlighted when it is the playing song;
 * the click callback is remembered per player, song and library data. */
internal class LibrarySongItem(
    private val items: List<Song>,
    private val player: PlayerController,
    private val data: SnapshotStateList<Song>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val song = items[i]
        // Playing is decided by key equality, so a null current song highlights no row.
        SongRow(song, i + 1, player.current?.key == song.key,
            onClick = remember(player, song, data) { PlaySongAction(player, song, data) })
    }
}
