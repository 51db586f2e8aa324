/*
 * Renders a padded column with a section label and numbered song rows. Tapping any row asks the
 * player to play that song, with the whole song list as its queue.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class HomeSongsItem(
  private val songs: List<Song>,
  private val player: PlayerController,
) {
  @Composable
  fun LazyItemScope.Content() {
    Column(Modifier.padding(horizontal = 20.dp)) {
      Spacer(Modifier.height(26.dp))
      SectionLabel("先听两首", "START HERE")
      Spacer(Modifier.height(10.dp))
      // Row numbers start at one, so the first song is shown as 1 and the second as 2.
      songs.forEachIndexed { i, song ->
        SongRow(
          song = song, index = i + 1,
          onClick = { player.play(song, songs) },
        )
        // Thin divider below the first song only
        if (i == 0) {
          // A full-width box 1.dp high, filled with C.lineSoft, draws the divider.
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
}
