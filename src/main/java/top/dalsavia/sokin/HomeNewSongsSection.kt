/*
 * Renders the home screen's new-songs block as numbered rows. Tapping a row plays that song with
 * the full allSongs list as the queue, not only the rows shown.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class HomeNewSongsSection(
    private val allSongs: List<Song>,
    private val player: PlayerController,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(Modifier.padding(horizontal = 20.dp)) {
            Spacer(Modifier.height(30.dp))
            SectionLabel("最近上架", "NEW")
            Spacer(Modifier.height(10.dp))
            // Skips the first four songs, drops later repeats of a key, then keeps up to eight;
            // for example, twelve unique songs show songs five to twelve, numbered 1 to 8.
            allSongs.drop(4).distinctBy { it.key }.take(8).forEachIndexed { i, song ->
                SongRow(song, i + 1) { player.play(song, allSongs) }
            }
        }
    }
}
