/*
 * Renders the fixed heading block at the top of the home list. The class is itself a composable
 * LazyItemScope extension function, so an instance can be passed wherever a list expects item
 * content. It keeps no state, and its only behaviour is the onSearch callback it receives.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The screen title, subtitle and search entry. */
internal class HomeSearchItem(private val onSearch: (String) -> Unit) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Column(Modifier.padding(horizontal = 20.dp)) {
            Spacer(Modifier.height(10.dp))
            Text("今天想听点什么", color = C.ink, fontSize = 31.sp, fontFamily = displayFont, lineHeight = 38.sp)
            Spacer(Modifier.height(6.dp))
            Text(
                "五个音源一起找，同一首歌只留一条。",
                color = C.inkSoft,
                fontSize = 12.sp,
                fontFamily = bodyFont,
            )
            Spacer(Modifier.height(18.dp))
            // onSearch is passed on unchanged, so what a search does is decided by whoever builds
            // this item.
            SearchEntry(onSearch)
        }
    }
}
