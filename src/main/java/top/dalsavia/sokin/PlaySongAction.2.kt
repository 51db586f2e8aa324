/*
 * Wraps a play call as a reusable click handler that queues the whole observable list data.
 */
package top.dalsavia.sokin

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PlaySongAction(
    private val player: PlayerController,
    private val song: Song,
    private val data: SnapshotStateList<Song>,
) : () -> Unit {
    override fun invoke() {
        player.play(song, data)
    }
}
