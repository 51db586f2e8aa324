/*
 * Shows a timed launch screen, then hands control back through onFinish. Six Animatable values are
 * each driven by their own LaunchedEffect coroutine with a staggered delay. The layout reads these
 * values only inside graphicsLayer blocks, so the logo, title, tagline and footer fade and move in
 * without recomposing. A separate effect calls onFinish once after a fixed 2050 ms, whether or not
 * the animations have ended.
 */
package top.dalsavia.sokin

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.Composable
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(onFinish: () -> Unit) {
    // The starting values set the entry motion: the logo grows from 82% to full size, the title
    // group slides up from 18 px below, and every alpha starts at zero.
    val logoScale = remember { Animatable(0.82f) }
    val logoAlpha = remember { Animatable(0f) }
    val titleAlpha = remember { Animatable(0f) }
    val titleOffset = remember { Animatable(18f) }
    val tagAlpha = remember { Animatable(0f) }
    val footAlpha = remember { Animatable(0f) }

    // Both animateTo calls suspend, so the scale starts only after the 520 ms fade ends and runs
    // from 520 ms to 1620 ms.
    LaunchedEffect(Unit) {
        logoAlpha.animateTo(1f, tween(520))
        logoScale.animateTo(1f, tween(1100, easing = FastOutSlowInEasing))
    }
    // The title fades in from 260 to 820 ms, then slides up from 820 to 1520 ms.
    LaunchedEffect(Unit) {
        delay(260)
        titleAlpha.animateTo(1f, tween(560))
        titleOffset.animateTo(0f, tween(700, easing = FastOutSlowInEasing))
    }
    LaunchedEffect(Unit) {
        delay(520)
        tagAlpha.animateTo(1f, tween(620))
    }
    // The footer appears last and is fully visible at 1320 ms.
    LaunchedEffect(Unit) {
        delay(700)
        footAlpha.animateTo(1f, tween(620))
    }
    // The key is Unit, so this runs once per entry into composition and keeps the onFinish from
    // that first composition. If the screen leaves composition before 2050 ms, the coroutine is
    // cancelled and onFinish is never called. The 2050 ms leaves about 430 ms after the longest
    // animation, the logo scale, ends at 1620 ms.
    LaunchedEffect(Unit) {
        delay(2050)
        onFinish()
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(C.paper)
    ) {
        // 极淡的雾
        Canvas(Modifier.fillMaxSize()) {
            // The gradient and the circle share one centre and radius, so the fade reaches
            // transparent exactly at the circle edge. On a canvas 1080 px wide, the radius is 918
            // px, centred 42% of the way down.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(Color(0x14C7D7A4), Color.Transparent),
                    center = Offset(size.width / 2f, size.height * 0.42f),
                    radius = size.width * 0.85f
                ),
                radius = size.width * 0.85f,
                center = Offset(size.width / 2f, size.height * 0.42f)
            )
        }

        Column(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Together with the weighted spacer below, this splits the leftover height evenly, so
            // the logo and text block sits centred in the space above the footer.
            Spacer(Modifier.weight(1f))
            // Logo
            BoxWithConstraints(
                Modifier.graphicsLayer {
                    // The values are read inside the layer block, so each animation frame only
                    // updates the layer instead of recomposing.
                    scaleX = logoScale.value
                    scaleY = logoScale.value
                    alpha = logoAlpha.value
                }
            ) { EchoLogo(size = 104.dp) }
            Spacer(Modifier.height(56.dp))
            // 品牌名 + 副标题
            Column(
                Modifier.graphicsLayer {
                    alpha = titleAlpha.value
                    // translationY is in pixels, not dp, so the slide distance does not scale with
                    // screen density.
                    translationY = titleOffset.value
                },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    "SOKIN SOUND",
                    color = C.ink,
                    fontSize = 27.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = displayFont,
                    letterSpacing = 4.sp
                )
                Spacer(Modifier.height(12.dp))
                // The 1f stroke is one pixel wide and is drawn along the top edge (y = 0) of a box
                // 1 dp tall.
                Canvas(Modifier.width(38.dp).height(1.dp)) {
                    drawLine(
                        C.ink.copy(alpha = 0.28f),
                        start = Offset(0f, 0f),
                        end = Offset(size.width, 0f),
                        strokeWidth = 1f
                    )
                }
                Spacer(Modifier.height(14.dp))
                Text(
                    "朔 声",
                    color = C.inkSoft,
                    fontSize = 13.sp,
                    fontFamily = displayFont,
                    letterSpacing = 6.sp
                )
            }
            Spacer(Modifier.height(26.dp))
            Text(
                "一个搜索框，听遍所有歌。",
                modifier = Modifier.graphicsLayer { alpha = tagAlpha.value },
                color = C.olive,
                fontSize = 15.sp,
                fontFamily = displayFont,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.weight(1f))
            // The bottom padding keeps the footer 44 dp above the screen edge, and both lines fade
            // in together as one group.
            Column(
                Modifier
                    .padding(bottom = 44.dp)
                    .graphicsLayer { alpha = footAlpha.value },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    "多源搜索 · 同曲合并 · 统一播放",
                    color = C.inkFaint,
                    fontSize = 10.sp,
                    fontFamily = bodyFont,
                    letterSpacing = 1.6.sp
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    "ACME STUDIO · 示例工作室",
                    color = C.inkFaint.copy(alpha = 0.75f),
                    fontSize = 9.sp,
                    fontFamily = bodyFont,
                    letterSpacing = 1.2.sp
                )
            }
        }
    }
}
