/*
 * Holds one shared lambda that draws a gold vinyl disc scaled to the width of its box.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * At 400dp width the disc is 248dp; at 600dp the result of 372dp is capped to 320dp.
 */
object SplashItems {
    // Disc sized to 62% of the available width, capped at 320dp.
    internal var goldDisc: @Composable BoxWithConstraintsScope.() -> Unit = {
        VinylDisc(
            (maxWidth * 0.62f).coerceAtMost(320.dp),
            "",
            true,
            color = C.gold
        )
    }
}
