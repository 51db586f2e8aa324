/*
 * The small shared pieces the screens are built from: covers, song rows, section labels, the
 * vinyl disc and tonearm, the thin progress slider, time text and the chart cards.
 */
package top.dalsavia.sokin

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

/** A rounded cover image over a plain paper tone that shows while it loads or when it is missing. */
@Composable
fun Cover(url: String, modifier: Modifier = Modifier, radius: Dp = 8.dp) {
    // Clip comes before background so the paper tone also takes the rounded corners. A blank url
    // skips the image request and leaves only that tone.
    Box(modifier.clip(RoundedCornerShape(radius)).background(C.paperDeep)) {
        // No content description is passed, so accessibility services see no label for the image.
        if (url.isNotBlank()) AsyncImage(url, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    }
}

/** Numbered song row; the playing row is tinted olive. */
@Composable
fun SongRow(song: Song, index: Int, playing: Boolean = false, onClick: () -> Unit) {
    // Padding sits inside the clickable, so the whole padded row is the touch target.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // Pads to two digits: 1 gives "01" and 12 gives "12"; 123 stays as it is. ScreensTest
        // clicks "01" to play a first row.
        Text("$index".padStart(2, '0'), Modifier.width(26.dp), color = if (playing) C.olive else C.inkFaint, fontSize = 11.sp)
        Cover(song.cover, Modifier.size(44.dp), 7.dp)
        Spacer(Modifier.width(11.dp))
        Column(Modifier.weight(1f)) {
            Text(song.name, color = if (playing) C.olive else C.ink, fontSize = 14.sp, fontFamily = bodyFont,
                fontWeight = if (playing) FontWeight.SemiBold else FontWeight.Normal, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(2.dp))
            Text(song.albumLine, color = C.inkFaint, fontSize = 10.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Falls back to the raw source value when no display name came with the song.
        Text(song.sourceName.ifBlank { song.source }, color = C.inkFaint, fontSize = 9.sp)
    }
}

@Composable
fun SectionLabel(title: String, subtitle: String) {
    Column {
        // The small olive subtitle sits above the title, for example HISTORY over 最近播放 on the mine
        // tab.
        Text(subtitle, color = C.olive, fontSize = 9.sp, letterSpacing = 2.sp)
        Spacer(Modifier.height(2.dp))
        Text(title, color = C.ink, fontSize = 19.sp, fontFamily = displayFont)
    }
}

/** A record with the cover in its label; it turns while [spinning]. */
@Composable
fun VinylDisc(size: Dp, cover: String, spinning: Boolean, modifier: Modifier = Modifier, color: Color = C.vinyl) {
    // The transition runs even while the disc is not spinning. One turn takes 12 s at constant
    // speed, and a stopped disc snaps back to 0 degrees rather than holding its angle.
    val turn by rememberInfiniteTransition().animateFloat(0f, 360f, infiniteRepeatable(tween(12000, easing = LinearEasing)))
    Box(modifier.size(size).rotate(if (spinning) turn else 0f), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            drawCircle(color)
            // Five faint grooves at radii from 0.34 to 0.50 of the smaller side, so the outer
            // groove meets the disc's edge; a 200 px canvas gets rings from 68 px to 100 px.
            for (k in 1..5) drawCircle(Color.White.copy(alpha = 0.05f), radius = this.size.minDimension * (0.3f + k * 0.04f), style = androidx.compose.ui.graphics.drawscope.Stroke(1f))
        }
        // The label is 40% of the disc's width, with a corner radius of half its own size, so it
        // is round even before the circle clip.
        Cover(cover, Modifier.size(size * 0.4f).clip(CircleShape), size * 0.2f)
    }
}

/** The tonearm: lowered onto the disc while playing, lifted away otherwise. */
@Composable
fun Tonearm(playing: Boolean, modifier: Modifier = Modifier) {
    // 0 degrees when lowered and -24 when lifted, animated over 400 ms on each change. rotate
    // turns the whole canvas about its centre, not about the drawn pivot.
    val angle by animateFloatAsState(if (playing) 0f else -24f, tween(400))
    Canvas(modifier.rotate(angle)) {
        // The pivot sits near the top-right corner, and the arm runs down-left to a point 35%
        // across and 85% down.
        val pivot = Offset(size.width * 0.8f, size.height * 0.1f)
        drawLine(Color(0xFFD9D4C4), pivot, Offset(size.width * 0.35f, size.height * 0.85f), strokeWidth = size.width * 0.035f)
        drawCircle(Color(0xFFD9D4C4), size.width * 0.07f, pivot)
    }
}

/** A thin progress line; tapping or dragging reports the fraction of the width. */
@Composable
fun ThinSlider(value: Float, onChange: (Float) -> Unit, modifier: Modifier = Modifier, activeColor: Color = C.ink, inactiveColor: Color = C.line) {
    BoxWithConstraints(modifier.fillMaxWidth().height(22.dp).pointerInput(Unit) {
        // The reported fraction is x over the width in pixels, so a tap at 300 of 600 px reports
        // 0.5.
        detectTapGestures { onChange(it.x / size.width) }
    }, contentAlignment = Alignment.CenterStart) {
        Box(Modifier.fillMaxWidth().height(2.dp).background(inactiveColor))
        // The active part is drawn over the track. Values outside 0..1 are clamped, so 1.3 fills
        // it and -0.2 shows none of it.
        Box(Modifier.fillMaxWidth(value.coerceIn(0f, 1f)).height(2.dp).background(activeColor))
    }
}

/** Milliseconds as m:ss, e.g. 83000 → 1:23. */
fun fmtTime(ms: Long): String {
    // Negative input gives 0:00. Seconds are truncated, so 1999 ms gives 0:01, and with no hour
    // field 3,600,000 ms gives 60:00.
    val s = (ms / 1000).coerceAtLeast(0)
    return "${s / 60}:${(s % 60).toString().padStart(2, '0')}"
}

/** A chart card for the home row: cover, name, tag and its top three songs. */
@Composable
fun ChartRankCard(list: ChartList, onClick: () -> Unit) {
    // Fixed 196dp width for a horizontal row. The clickable sits inside the clip, so its press
    // area has rounded corners.
    Column(Modifier.width(196.dp).clip(RoundedCornerShape(14.dp)).background(C.card).clickable(onClick = onClick).padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A chart with no cover of its own borrows its first song's cover; with no songs at
            // all, Cover shows only its plain tone.
            Cover(list.cover.ifBlank { list.songs.firstOrNull()?.cover ?: "" }, Modifier.size(42.dp), 8.dp)
            Spacer(Modifier.width(10.dp))
            Column {
                Text(list.name, color = C.ink, fontSize = 14.sp, fontFamily = displayFont, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(list.tag, color = C.inkFaint, fontSize = 9.sp, maxLines = 1)
            }
        }
        Spacer(Modifier.height(10.dp))
        // At most three lines, numbered from 1; fewer songs give fewer lines, and an empty list
        // gives none.
        list.songs.take(3).forEachIndexed { i, s ->
            Text("${i + 1}  ${s.name} · ${s.artists}", color = C.inkSoft, fontSize = 10.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** The large editorial card; [wide] lays it out taller. */
@Composable
fun HeroCard(list: ChartList, wide: Boolean, onClick: () -> Unit) {
    // 220dp tall on wide windows and 170dp otherwise, with paper-coloured text on the dark ink
    // background.
    Box(Modifier.fillMaxWidth().height(if (wide) 220.dp else 170.dp).clip(RoundedCornerShape(18.dp)).background(C.ink).clickable(onClick = onClick)) {
        Row(Modifier.fillMaxSize().padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(list.tag, color = C.lime, fontSize = 10.sp, letterSpacing = 1.5.sp)
                Spacer(Modifier.height(6.dp))
                Text(list.name, color = C.paper, fontSize = 24.sp, fontFamily = displayFont, maxLines = 2)
                Spacer(Modifier.height(6.dp))
                // Counts every song in the chart, e.g. "8 首 · 点一下从头听", which ScreensTest clicks by
                // this exact text.
                Text("${list.songs.size} 首 · 点一下从头听", color = C.paper.copy(alpha = 0.6f), fontSize = 10.sp)
            }
            // Same cover fallback as ChartRankCard; wide cards get a 150dp cover instead of 110dp.
            Cover(list.cover.ifBlank { list.songs.firstOrNull()?.cover ?: "" }, Modifier.size(if (wide) 150.dp else 110.dp), 12.dp)
        }
    }
}

/** A square chart card: cover with a play mark, then name and tag. */
@Composable
fun ChartCard(list: ChartList, onClick: () -> Unit) {
    Column(Modifier.width(140.dp).clickable(onClick = onClick).padding(4.dp)) {
        Box(contentAlignment = Alignment.BottomEnd) {
            Cover(list.cover.ifBlank { list.songs.firstOrNull()?.cover ?: "" }, Modifier.size(132.dp), 12.dp)
            // The play mark has no click of its own; it lies inside the card's clickable area.
            Icon(Icons.Filled.PlayArrow, null, Modifier.padding(8.dp).size(22.dp).clip(CircleShape).background(C.paper), tint = C.ink)
        }
        Spacer(Modifier.height(6.dp))
        Text(list.name, color = C.ink, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(list.tag, color = C.inkFaint, fontSize = 9.sp, maxLines = 1)
    }
}

/** The home search field: submitting (or tapping 搜索) hands the query to [onSearch]. */
@Composable
fun SearchEntry(onSearch: (String) -> Unit) {
    // The query is remembered only in this composable and is lost when the entry leaves
    // composition.
    var q by remember { mutableStateOf("") }
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(C.card).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Search, null, Modifier.size(17.dp), tint = C.inkFaint)
        Spacer(Modifier.width(9.dp))
        Box(Modifier.weight(1f)) {
            // The placeholder is stacked behind the field in the Box and is shown only while the
            // query is empty.
            if (q.isEmpty()) Text("搜歌名、歌手、专辑", color = C.inkFaint, fontSize = 13.sp)
            BasicTextField(q, { q = it }, Modifier.fillMaxWidth(), singleLine = true,
                textStyle = TextStyle(color = C.ink, fontSize = 13.sp), cursorBrush = SolidColor(C.olive),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch(q) }))
        }
        Text("搜索", Modifier.clickable { onSearch(q) }.padding(start = 8.dp), color = C.olive, fontSize = 13.sp)
    }
}

/** The logo: the gold disc scaled to [size]. */
@Composable
fun EchoLogo(size: Dp) {
    // The gold disc is a BoxWithConstraints content lambda from SplashItems, so it receives the
    // requested size as its constraints.
    BoxWithConstraints(Modifier.size(size), contentAlignment = Alignment.Center, content = SplashItems.goldDisc)
}
