/*
 * Stand-in for androidx.activity's ComponentActivity (not served by the reachable registries):
 * an android.app.Activity that keeps the Compose content given to setContent, so the launcher or a
 * test can show it, and hands back presses to the newest enabled BackHandler.
 */
package androidx.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

val LocalComponentActivity = staticCompositionLocalOf<ComponentActivity?> { null }

class BackEntry(var enabled: Boolean, var onBack: () -> Unit)

open class ComponentActivity : android.app.Activity() {
    internal var body: (@Composable () -> Unit)? = null
    internal val backEntries = mutableListOf<BackEntry>()

    /** Width and height of the window in dp, from the activity's configuration. */
    val widthDp: Int get() = resources.configuration.screenWidthDp
    val heightDp: Int get() = resources.configuration.screenHeightDp

    /** The content set by setContent, with this activity provided to its BackHandlers. */
    @Composable
    fun Content() {
        CompositionLocalProvider(LocalComponentActivity provides this) { body?.invoke() }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val entry = synchronized(backEntries) { backEntries.lastOrNull { it.enabled } }
        if (entry != null) entry.onBack() else @Suppress("DEPRECATION") super.onBackPressed()
    }
}
