/*
 * Stand-in for androidx.activity.compose (not served by the reachable registries): setContent
 * stores the composition's content on the activity; BackHandler registers a back callback that
 * the activity calls, newest enabled first, while the handler stays in the composition.
 */
package androidx.activity.compose

import androidx.activity.BackEntry
import androidx.activity.ComponentActivity
import androidx.activity.LocalComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

fun ComponentActivity.setContent(content: @Composable () -> Unit) { body = content }

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val activity = LocalComponentActivity.current ?: return
    val latest = rememberUpdatedState(onBack)
    val entry = remember { BackEntry(enabled) { latest.value() } }
    SideEffect { entry.enabled = enabled }
    DisposableEffect(activity) {
        synchronized(activity.backEntries) { activity.backEntries.add(entry) }
        onDispose { synchronized(activity.backEntries) { activity.backEntries.remove(entry) } }
    }
}
