/*
 * Shows a song search page: a text field and a list of popular keywords feed doSearch, which
 * commits a trimmed keyword and marks the page as loading. A LaunchedEffect keyed on that keyword
 * and a counter calls Api.search and stores the results, then clears loading. The body then shows
 * one of four things: the popular-keyword panel before any search, placeholder rows while loading,
 * an empty message, or a lazy list of results. The play-all button passes the first result and the
 * whole list to controller.play. FlowRowSimple lays the popular keywords out as chips, three per
 * row.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.ensureActive

/**
 * Keywords shown as tappable chips before the first search; tapping one fills the field and
 * searches it straight away.
 */
private val hotWords = listOf("周杰伦","晴天","告白气球","林俊杰","陈奕迅","薛之谦","稻香","孤勇者")

/** 搜索页 */
@Composable
fun SearchScreen(controller: PlayerController, initialQuery: String, onBack: () -> Unit) {
    // query follows every keystroke, while keyword holds only the last committed search, so typing
    // alone never starts a request. Because remember keeps the state, initialQuery is read only on
    // first composition.
    var query by remember { mutableStateOf(initialQuery) }
    var keyword by remember { mutableStateOf("") }
    val resultsState = remember { mutableStateOf<List<Song>>(emptyList()) }
    var results by resultsState
    var loading by remember { mutableStateOf(false) }
    // searched becomes true on the first accepted search and is never reset, so the
    // popular-keyword panel stays hidden for the rest of this screen's life.
    var searched by remember { mutableStateOf(false) }
    // 每次搜索递增，保证重复搜索同一关键词时也会重新请求
    var searchCount by remember { mutableStateOf(0) }
    val focus = remember { FocusRequester() }
    val kb = LocalSoftwareKeyboardController.current

    // Whitespace-only input is ignored: "  " trims to "" and returns with no state changed.
    // Otherwise old results are cleared so the placeholder rows show. searchCount is incremented
    // so that searching the same word twice still changes the effect keys and fetches again.
    fun doSearch(s: String) {
        val kw = s.trim(); if (kw.isBlank()) return
        kb?.hide(); keyword = kw; loading = true; searched = true; results = emptyList(); searchCount++
    }

    // The effect restarts whenever keyword or searchCount changes, and LaunchedEffect cancels the
    // previous coroutine when its keys change. The starting keyword "" returns at once. Any
    // exception from Api.search turns into an empty list, so a failed request shows the "not
    // found" message rather than an error. A cancelled effect leaves the state to the new search.
    LaunchedEffect(keyword, searchCount) {
        if (keyword.isBlank()) return@LaunchedEffect
        val found = runCatching { Api.search(keyword, 40) }.getOrDefault(emptyList())
        ensureActive()
        results = found
        loading = false
    }
    // Runs once on entry: with no initial query the field takes focus; otherwise the initial query
    // is searched immediately. requestFocus is wrapped because it throws if the requester is not
    // yet attached to a node.
    LaunchedEffect(Unit) {
        if (initialQuery.isBlank()) {
            runCatching { focus.requestFocus() }
        } else doSearch(initialQuery)
    }

    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The back button passes indication = null, so no ripple is drawn on tap.
            Box(Modifier.size(36.dp).clip(CircleShape)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onBack),
                contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.ArrowBack, null, Modifier.size(20.dp), tint = C.ink)
            }
            Spacer(Modifier.width(4.dp))
            Row(Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(C.card).padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Search, null, Modifier.size(16.dp), tint = C.inkFaint)
                Spacer(Modifier.width(8.dp))
                Box(Modifier.weight(1f)) {
                    // The hint text sits under the text field in the same Box and appears only
                    // while query is empty.
                    if (query.isEmpty()) Text("搜歌名、歌手、专辑", color = C.inkFaint, fontSize = 13.sp)
                    BasicTextField(
                        value = query, onValueChange = { query = it }, singleLine = true,
                        textStyle = TextStyle(color = C.ink, fontSize = 13.sp),
                        cursorBrush = SolidColor(C.olive),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { doSearch(query) }),
                        modifier = Modifier.fillMaxWidth().focusRequester(focus)
                    )
                }
                // The clear icon empties only the field; keyword and results stay as they are
                // until the next search.
                if (query.isNotEmpty()) Icon(Icons.Filled.Close, null, Modifier.size(15.dp).clickable { query = "" }, tint = C.inkFaint)
            }
            Spacer(Modifier.width(8.dp))
            Text("搜索", Modifier.clip(RoundedCornerShape(8.dp)).clickable { doSearch(query) }
                .padding(horizontal = 8.dp, vertical = 6.dp), fontSize = 13.sp, color = C.olive, fontWeight = FontWeight.Medium)
        }

        if (!searched) {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                Spacer(Modifier.height(10.dp)); Text("大家都在搜", color = C.ink, fontSize = 17.sp, fontFamily = displayFont)
                Spacer(Modifier.height(12.dp))
                FlowRowSimple(hotWords) { query = it; doSearch(it) }
                Spacer(Modifier.height(30.dp))
                Text("五个音源同时找，同名同曲只合并成一条。", color = C.inkFaint, fontSize = 11.sp, lineHeight = 17.sp)
            }
        } else {
            Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                // While loading, the header names the keyword; afterwards it gives the result
                // count, e.g. 12 results show as 共 12 首.
                Text(if (loading) "正在搜索「$keyword」" else "「$keyword」共 ${results.size} 首", color = C.inkSoft, fontSize = 11.sp)
                Spacer(Modifier.weight(1f))
                // The button is built only when results is non-empty, so results.first() cannot
                // fail on an empty list.
                if (results.isNotEmpty()) Row(Modifier.clip(RoundedCornerShape(20.dp)).background(C.ink)
                    .clickable { controller.play(results.first(), results) }.padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.PlayArrow, null, Modifier.size(14.dp), tint = C.paper); Spacer(Modifier.width(4.dp))
                    Text("播放全部", color = C.paper, fontSize = 10.5.sp)
                }
            }
            if (loading) {
                Column(Modifier.padding(horizontal = 20.dp, vertical = 10.dp)) {
                    // Eight fixed placeholder rows, shaped like a cover and two text lines, stand
                    // in for results until loading ends.
                    repeat(8) {
                        Row(Modifier.padding(vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.size(44.dp).clip(RoundedCornerShape(7.dp)).background(C.paperDeep))
                            Spacer(Modifier.width(11.dp))
                            Column { Box(Modifier.width(140.dp).height(11.dp).clip(RoundedCornerShape(3.dp)).background(C.paperDeep))
                                Spacer(Modifier.height(6.dp)); Box(Modifier.width(80.dp).height(8.dp).clip(RoundedCornerShape(3.dp)).background(C.paperDeep.copy(alpha = 0.7f))) }
                        }
                    }
                }
            } else if (results.isEmpty()) {
                Column(Modifier.fillMaxWidth().padding(40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("没有找到", color = C.ink, fontSize = 16.sp, fontFamily = displayFont); Spacer(Modifier.height(6.dp))
                    Text("换个关键词，或者只输歌名试试", color = C.inkFaint, fontSize = 11.sp)
                }
            } else {
                LazyColumn(contentPadding = PaddingValues(horizontal = 20.dp, vertical = 4.dp)) {
                    // Each row gets the full result list together with its index, instead of just
                    // its own song.
                    itemsIndexed(results) { i, s -> SearchSongItem(results, controller, resultsState)(this, i) }
                }
            }
        }
    }
}

/** 简单流式标签：用分行 Row 手动换行，每行 3 个 */
@Composable
private fun FlowRowSimple(list: List<String>, onClick: (String) -> Unit) {
    // chunked(3) splits the list into rows, e.g. the eight popular keywords become rows of 3, 3
    // and 2; an empty list gives no rows.
    Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
        list.chunked(3).forEach { chunk ->
            Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                chunk.forEach { s ->
                    Box(Modifier.clip(RoundedCornerShape(20.dp)).background(C.card)
                        .clickable { onClick(s) }.padding(horizontal = 15.dp, vertical = 8.dp)) {
                        // Text is kept to one line with an ellipsis so a long keyword does not
                        // wrap inside its chip.
                        Text(s, fontSize = 12.sp, color = C.inkSoft, maxLines = 1,
                            overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}
