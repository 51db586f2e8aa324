/*
 * Stand-in for the phone that runs the app: starts the music hub stand-in, points Api.BASE at it,
 * then runs MainActivity under Robolectric (as AppHost, through JUnit) and shows the activity's
 * content in a real window sized from the activity's configuration (-Dsokin.qualifiers, for
 * example w1000dp-h700dp for a wide window). The window's Escape key is the back button; the
 * Android main looper keeps running, in step with the clock, until the window is closed.
 */
package top.dalsavia.sokin.stubs

import android.os.Looper
import androidx.compose.ui.awt.ComposeWindow
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import top.dalsavia.sokin.MainActivity
import java.awt.Dimension
import java.awt.GraphicsEnvironment
import java.awt.KeyboardFocusManager
import java.awt.event.KeyEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

object Launcher {
    @JvmStatic
    fun main(args: Array<String>) {
        val hub = MusicHub(System.getProperty("sokin.hub.port", "0").toInt())
        System.setProperty("sokin.base", hub.base)
        println("music hub stand-in at ${hub.base}")
        // Robolectric turns java.awt.headless on; asking first keeps the real display.
        GraphicsEnvironment.isHeadless()
        val result = JUnitCore.runClasses(AppHost::class.java)
        result.failures.forEach { println(it.trace) }
        hub.stop()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun run() {
        RuntimeEnvironment.setQualifiers(System.getProperty("sokin.qualifiers", "w411dp-h860dp"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val config = activity.resources.configuration
        val backs = ConcurrentLinkedQueue<Unit>()
        var open = true
        SwingUtilities.invokeAndWait {
            val window = ComposeWindow()
            window.title = "Sokin"
            window.setContent { activity.Content() }
            window.size = Dimension(config.screenWidthDp, config.screenHeightDp)
            window.addWindowListener(object : WindowAdapter() {
                override fun windowClosing(e: WindowEvent) { open = false; window.dispose() }
            })
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher { e ->
                if (e.id == KeyEvent.KEY_PRESSED && e.keyCode == KeyEvent.VK_ESCAPE) backs.add(Unit)
                false
            }
            window.isVisible = true
        }
        var last = System.nanoTime()
        while (open) {
            Thread.sleep(15)
            val now = System.nanoTime()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last))
            last = now
            while (backs.poll() != null) @Suppress("DEPRECATION") activity.onBackPressed()
        }
    }
}
