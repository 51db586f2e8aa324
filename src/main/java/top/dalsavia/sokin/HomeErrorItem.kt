/*
 * Shows a load failure and a retry control as a lazy-list item. The item reads the caller's err
 * state and writes the caller's tick counter, and it loads nothing itself. A retry therefore has
 * effect only to the extent that the owner of tick reacts when the counter changes.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The load error state with a retry that bumps [tick]. */
internal class HomeErrorItem(
    private val err: MutableState<String?>,
    private val tick: MutableIntState,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Column(
            Modifier.fillMaxWidth().padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("没能连上曲库", color = C.ink, fontSize = 17.sp, fontFamily = displayFont)
            Spacer(Modifier.height(6.dp))
            // A null error renders an empty string, so the layout below keeps the same spacing
            // whether or not a message is present.
            Text(err.value ?: "", color = C.inkFaint, fontSize = 11.sp)
            Spacer(Modifier.height(14.dp))
            // Modifier order matters here. Clip comes before background, so the fill is rounded.
            // Clickable comes before padding, so the whole padded pill is the touch target. Each
            // tap adds one to tick (0 becomes 1, then 2), so every tap produces a new value, even
            // repeated ones.
            Text(
                "重试",
                color = C.olive,
                fontSize = 12.sp,
                modifier =
                    Modifier.clip(RoundedCornerShape(20.dp))
                        .background(C.paperDeep)
                        .clickable { tick.intValue += 1 }
                        .padding(horizontal = 18.dp, vertical = 8.dp),
            )
        }
    }
}
