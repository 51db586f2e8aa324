/*
 * Shows SplashScreen and, once it reports finishing, calls onEnd so the caller can hide it.
 */
package top.dalsavia.sokin

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

internal class SplashContent(private val onEnd: () -> Unit) {
    @Composable operator fun invoke(visibilityScope: AnimatedVisibilityScope) { SplashScreen(onFinish = onEnd) }
}
