/*
 * The item contents that ScreenItems wraps: the charts tab's title, the favourites tab's title
 * and its empty state. None captures state, so one instance each serves.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Header block for a tab: a 28sp display-font title over an 11sp faint subtitle, with the same
 * insets as the header MineScreen builds inline.
 */
@Composable
private fun ScreenTitle(title: String, subtitle: String) {
    Column(Modifier.padding(start = 20.dp, end = 20.dp, top = 18.dp, bottom = 8.dp)) {
        Text(title, color = C.ink, fontSize = 28.sp, fontFamily = displayFont)
        Spacer(Modifier.height(4.dp))
        Text(subtitle, color = C.inkFaint, fontSize = 11.sp, fontFamily = bodyFont)
    }
}

/**
 * Because it is a composable function of LazyItemScope, an instance can be called directly inside
 * a lazy list item block, as ChartsScreen does with INSTANCE(this); the scope argument is ignored.
 */
internal class ChartsTitleItem : @Composable (LazyItemScope) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope) = ScreenTitle("榜单", "每个榜单前四首，点开就听")
    companion object { val INSTANCE = ChartsTitleItem() }
}

internal class FavoritesTitleItem : @Composable (LazyItemScope) -> Unit {
    /**
     * The same header as the charts title, with the favourites tab's wording.
     */
    @Composable override fun invoke(scope: LazyItemScope) = ScreenTitle("收藏", "喜欢的歌都在这里")
    companion object { val INSTANCE = FavoritesTitleItem() }
}

/**
 * LibraryScreen shows this in place of the song rows when there are no favourites: centred text
 * with 40dp padding on every side.
 */
internal class FavoritesEmptyItem : @Composable (LazyItemScope) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope) {
        Column(Modifier.fillMaxWidth().padding(40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("还没有收藏", color = C.ink, fontSize = 16.sp, fontFamily = displayFont)
            Spacer(Modifier.height(6.dp))
            Text("在播放页点一下心形，就会收进这里", color = C.inkFaint, fontSize = 11.sp)
        }
    }
    companion object { val INSTANCE = FavoritesEmptyItem() }
}
