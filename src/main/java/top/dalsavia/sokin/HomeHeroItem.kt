/*
 * Renders the editorial section label and a hero card for one ChartList, and starts playback from
 * the card's tap handler.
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

/** The section label and the hero card for [hero]. */
internal class HomeHeroItem(
    private val hero: ChartList,
    private val wide: Boolean,
    private val player: PlayerController,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Column(Modifier.padding(horizontal = 20.dp)) {
            Spacer(Modifier.height(22.dp))
            SectionLabel("编辑精选", "EDITORIAL")
            Spacer(Modifier.height(10.dp))
            // A tap plays the first song and passes the full songs list along with it. With an
            // empty list, firstOrNull yields null and the tap does nothing.
            HeroCard(hero, wide) { hero.songs.firstOrNull()?.let { player.play(it, hero.songs) } }
        }
    }
}
