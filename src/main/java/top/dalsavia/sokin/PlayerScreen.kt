/*
 * Full-screen now-playing sheet drawn from a PlayerController's state: it returns nothing when
 * there is no current song, otherwise it stacks a blurred cover, a darkening gradient and a
 * centred column of controls. Every tap calls straight back into the controller (toggle, seek,
 * prev, next, cycleLoop, toggleFav, or setting sheetOpen to false), and the screen redraws from
 * the changed state. RoundIcon supplies the small circular tap targets, which show no press
 * indication.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

@Composable
fun PlayerSheet(player: PlayerController) {
    // With no current song the sheet composes nothing at all, so everything below may assume song
    // is non-null.
    val song = player.current ?: return
    // Progress fraction for the slider; the duration check avoids dividing by zero before the
    // length is known, e.g. position 30000 and duration 120000 give 0.25.
    val progress = if (player.duration > 0) player.position.toFloat() / player.duration else 0f

    Box(Modifier.fillMaxSize().background(C.black)) {
        // 顶部封面虚化背景
        if (song.cover.isNotBlank()) {
            // The cover only fills the top 62% of the height, faded and heavily blurred, and is
            // skipped entirely when the URL is blank.
            AsyncImage(
                model = song.cover, contentDescription = null,
                modifier = Modifier.fillMaxWidth().fillMaxHeight(0.62f).blur(80.dp).alpha(0.3f)
            )
        }
        // Drawn after the image in the same Box, so it sits on top, shading from 30% black at the
        // top to solid black at the bottom so the controls stay readable.
        Box(Modifier.fillMaxSize().background(
            Brush.verticalGradient(0f to Color.Black.copy(alpha = 0.3f), 0.42f to Color.Black.copy(alpha = 0.72f), 1f to Color.Black))
        )

        // Width is capped at 560dp and centred, so on wide screens the controls don't stretch; the
        // system bar paddings keep them clear of the status and navigation bars.
        Column(
            Modifier.fillMaxHeight().widthIn(max = 560.dp).fillMaxWidth()
                .align(Alignment.Center).statusBarsPadding().navigationBarsPadding().padding(horizontal = 26.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(Modifier.fillMaxWidth().padding(top = 6.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The down arrow closes the sheet only by clearing sheetOpen; playback is not
                // touched.
                RoundIcon({ player.sheetOpen = false }) { Icon(Icons.Filled.KeyboardArrowDown, null, Modifier.size(22.dp), Color.White) }
                Spacer(Modifier.weight(1f))
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("正在播放", color = Color.White.copy(alpha = 0.55f), fontSize = 9.sp, fontFamily = bodyFont, letterSpacing = 3.sp)
                    Spacer(Modifier.height(3.dp))
                    Text("${player.queue.size} 首 · 队列", color = Color.White.copy(alpha = 0.35f), fontSize = 9.sp)
                }
                Spacer(Modifier.weight(1f))
                // Both the icon shape and its tint follow isFav, so the heart redraws as soon as
                // toggleFav changes that flag.
                RoundIcon({ player.toggleFav() }) { Icon(if (player.isFav) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, null, Modifier.size(21.dp), if (player.isFav) Color(0xFFE06A5A) else Color.White.copy(alpha = 0.85f)) }
            }

            // weight(1f) hands this box whatever height the other rows leave, and
            // BoxWithConstraints exposes that space as maxWidth and maxHeight for sizing the disc.
            BoxWithConstraints(
                Modifier.weight(1f).fillMaxWidth().padding(vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Largest disc that fits both ways, capped at 368dp: a 400×300dp area gives
                // min(344, 288) = 288dp, while 500×600dp gives 430dp, which is then capped at
                // 368dp.
                val diskSize = minOf(maxWidth * 0.86f, maxHeight * 0.96f).coerceAtMost(368.dp)
                Box(Modifier.size(diskSize)) {
                    // 背景柔光
                    Box(Modifier.fillMaxSize().blur(40.dp).background(Brush.radialGradient(listOf(Color.White.copy(alpha = 0.1f), Color.Transparent)), CircleShape))
                    VinylDisc(diskSize, song.cover, player.playing, Modifier.fillMaxSize())
                    // Size and offset are fractions of diskSize, so the tonearm keeps the same
                    // position on the disc at any disc size.
                    Tonearm(player.playing, Modifier.align(Alignment.TopEnd).size(diskSize * 0.52f).offset(x = diskSize * 0.04f, y = -diskSize * 0.02f))
                }
            }

            Text(song.name, Modifier.fillMaxWidth(), color = Color.White, fontSize = 21.sp, fontFamily = displayFont,
                textAlign = TextAlign.Center, lineHeight = 28.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(7.dp))
            Text(song.artists, color = Color.White.copy(alpha = 0.55f), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Shown only while an error is set; the Elvis fallback gives Text a non-null String.
            if (player.error != null) { Spacer(Modifier.height(8.dp)); Text(player.error ?: "", color = Color(0xFFE0857A), fontSize = 10.sp, textAlign = TextAlign.Center, maxLines = 2) }
            // The trial badge appears only while trialLeft is positive and shows the remaining
            // seconds.
            if (player.trialLeft > 0) { Spacer(Modifier.height(8.dp)); Box(Modifier.clip(RoundedCornerShape(20.dp)).background(Color.White.copy(alpha = 0.1f)).padding(horizontal = 10.dp, vertical = 4.dp)) { Text("会员曲目 · 试听 ${player.trialLeft} 秒", color = C.gold, fontSize = 9.sp) } }
            Spacer(Modifier.height(22.dp))

            // Values from the slider go straight to player.seek, and the slider's displayed
            // position comes back through progress on the next recomposition.
            ThinSlider(progress, { player.seek(it) }, Modifier, Color.White.copy(alpha = 0.92f), Color.White.copy(alpha = 0.16f))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                Text(fmtTime(player.position), color = Color.White.copy(alpha = 0.45f), fontSize = 9.5.sp); Spacer(Modifier.weight(1f))
                // Until the player reports a positive duration, the song's own durationMs is
                // shown, so the total doesn't read as zero while loading.
                Text(fmtTime(if (player.duration > 0) player.duration else song.durationMs), color = Color.White.copy(alpha = 0.45f), fontSize = 9.5.sp)
            }
            Spacer(Modifier.height(18.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                // loopMode 1 shows repeat-one, 2 shows shuffle, and any other value shows plain
                // repeat; only mode 0 is dimmed.
                RoundIcon({ player.cycleLoop() }) { Icon(when (player.loopMode) { 1 -> Icons.Filled.RepeatOne; 2 -> Icons.Filled.Shuffle; else -> Icons.Filled.Repeat }, null, Modifier.size(19.dp), if (player.loopMode == 0) Color.White.copy(alpha = 0.5f) else Color.White) }
                RoundIcon({ player.prev() }) { Icon(Icons.Filled.SkipPrevious, null, Modifier.size(28.dp), Color.White) }
                // The interaction source is remembered, and passing null indication means the play
                // button shows no ripple.
                val interactionSource = remember { MutableInteractionSource() }
                Box(Modifier.size(66.dp).clip(CircleShape).background(Color.White).clickable(interactionSource, null) { player.toggle() }, contentAlignment = Alignment.Center) {
                    // While loading, a text placeholder replaces the play/pause icon; the tap
                    // still calls toggle.
                    if (player.loading) Text("···", color = C.ink, fontSize = 18.sp)
                    else Icon(if (player.playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, null, Modifier.size(36.dp), C.black)
                }
                RoundIcon({ player.next() }) { Icon(Icons.Filled.SkipNext, null, Modifier.size(28.dp), Color.White) }
                // The queue button performs the same action as the down arrow and just closes the
                // sheet.
                RoundIcon({ player.sheetOpen = false }) { Icon(Icons.Filled.QueueMusic, null, Modifier.size(20.dp), Color.White) }
            }
            Spacer(Modifier.height(18.dp))
            // The labels use the same loopMode mapping as the icon above, with unknown values
            // falling to the sequential label.
            val mode = when (player.loopMode) { 1 -> "单曲循环"; 2 -> "随机播放"; else -> "顺序播放" }
            // The source's display name is used when present, otherwise the raw source value.
            val sourceText = song.sourceName.ifBlank { song.source }
            Text("$mode  ·  $sourceText", color = Color.White.copy(alpha = 0.3f), fontSize = 8.5.sp, letterSpacing = 0.8.sp)
            Spacer(Modifier.height(14.dp))
        }
    }
}

/**
 * 42dp circular tap target with no press indication; each call site remembers its own interaction
 * source, and the content is centred inside the circle.
 */
@Composable
private fun RoundIcon(onClick: () -> Unit, content: @Composable () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        Modifier.size(42.dp).clip(CircleShape)
            .clickable(interactionSource, null) { onClick() },
        contentAlignment = Alignment.Center
    ) { content() }
}
