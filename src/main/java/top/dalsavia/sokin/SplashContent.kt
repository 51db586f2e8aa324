/*
 * Shows SplashScreen and, once it reports finishing, sets the shared splash flag to false so the
 * caller can hide it.
 */
package top.dalsavia.sokin

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SplashContent(private val splash: MutableState<Boolean>) {
    @Composable operator fun invoke(visibilityScope: AnimatedVisibilityScope) { SplashScreen(onFinished = { splash.value = false }) }
}
