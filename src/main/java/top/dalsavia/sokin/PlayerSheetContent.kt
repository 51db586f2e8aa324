/*
 * Wraps PlayerSheet for the given controller as a composable invoked with an animation visibility
 * scope.
 */
package top.dalsavia.sokin

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

internal class PlayerSheetContent(private val player: PlayerController) {
    @Composable operator fun invoke(visibilityScope: AnimatedVisibilityScope) { PlayerSheet(player) }
}
