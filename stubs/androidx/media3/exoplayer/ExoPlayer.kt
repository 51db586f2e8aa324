/*
 * Stand-in for androidx.media3's ExoPlayer, the device's audio output, which is not served by the
 * reachable registries. It plays nothing aloud; it fetches the stream, reads the length of a WAV
 * stream from its header, reports STATE_READY, moves the position by the clock while playing,
 * honours pause, play and seekTo, and reports STATE_ENDED at the end. A stream that can't be
 * fetched or read reports onPlayerError. Listeners are called on the Android main looper.
 */
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import java.io.DataInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

class ExoPlayer private constructor() : Player {
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        fun build() = ExoPlayer()
    }

    private val main = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<Player.Listener>()
    private var item: MediaItem? = null
    private var generation = 0
    private var state = Player.STATE_IDLE
    private var lengthMs = -1L
    private var basePos = 0L
    private var startedAt = 0L
    private var running = false
    private var endTimer: Runnable? = null

    var volume = 1f
    var playWhenReady = false
        @Synchronized set(value) { field = value; update() }

    val isPlaying: Boolean @Synchronized get() = running
    val duration: Long @Synchronized get() = lengthMs
    val currentPosition: Long @Synchronized get() =
        if (running) (basePos + System.currentTimeMillis() - startedAt).coerceAtMost(lengthMs) else basePos

    fun addListener(listener: Player.Listener) { listeners += listener }

    @Synchronized fun setMediaItem(mediaItem: MediaItem) {
        generation++; running = false; item = mediaItem; state = Player.STATE_IDLE; lengthMs = -1; basePos = 0; update()
    }

    @Synchronized fun prepare() {
        val uri = item?.uri ?: return
        val gen = generation
        state = Player.STATE_BUFFERING
        thread(isDaemon = true, name = "exoplayer-load") {
            val result = runCatching { readLengthMs(uri) }
            synchronized(this) {
                if (gen != generation) return@thread
                result.onSuccess { lengthMs = it; state = Player.STATE_READY; update() }
                    .onFailure { state = Player.STATE_IDLE }
            }
            result.onSuccess { notify { it.onPlaybackStateChanged(Player.STATE_READY) } }.onFailure { e ->
                val error = e as? PlaybackException ?: PlaybackException(e.message ?: e.toString(), e, "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED")
                notify { it.onPlayerError(error) }
            }
        }
    }

    fun play() { playWhenReady = true }
    fun pause() { playWhenReady = false }

    @Synchronized fun seekTo(ms: Long) {
        basePos = if (lengthMs > 0) ms.coerceIn(0, lengthMs) else ms.coerceAtLeast(0)
        startedAt = System.currentTimeMillis()
        if (state == Player.STATE_ENDED && basePos < lengthMs) state = Player.STATE_READY
        update()
    }

    @Synchronized fun release() { generation++; playWhenReady = false; listeners.clear() }

    /** Starts or stops the clock to match playWhenReady and the state, and schedules the end. */
    private fun update() {
        val shouldRun = playWhenReady && state == Player.STATE_READY && basePos < lengthMs
        if (running && !shouldRun) basePos = currentPosition
        if (shouldRun && !running) startedAt = System.currentTimeMillis()
        running = shouldRun
        endTimer?.let { main.removeCallbacks(it) }
        endTimer = null
        if (running) {
            val gen = generation
            val timer = Runnable { end(gen) }
            endTimer = timer
            main.postDelayed(timer, lengthMs - basePos)
        }
    }

    private fun end(gen: Int) {
        synchronized(this) {
            if (gen != generation || !running) return
            basePos = lengthMs; running = false; state = Player.STATE_ENDED; endTimer = null
        }
        listeners.toList().forEach { it.onPlaybackStateChanged(Player.STATE_ENDED) }
    }

    private fun notify(call: (Player.Listener) -> Unit) { main.post { listeners.toList().forEach(call) } }

    /** Fetches the stream and returns its length from the WAV header's byte rate and data size. */
    private fun readLengthMs(uri: String): Long {
        val conn = URL(uri).openConnection() as HttpURLConnection
        conn.connectTimeout = 8000; conn.readTimeout = 8000
        try {
            if (conn.responseCode !in 200..299)
                throw PlaybackException("Response code: ${conn.responseCode}", null, "ERROR_CODE_IO_BAD_HTTP_STATUS")
            val head = ByteArray(44)
            DataInputStream(conn.inputStream).readFully(head)
            val b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN)
            if (String(head, 0, 4) != "RIFF" || String(head, 8, 4) != "WAVE")
                throw PlaybackException("None of the available extractors could read the stream.", null, "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED")
            val byteRate = b.getInt(28).toLong()
            val dataSize = b.getInt(40).toLong()
            return dataSize * 1000 / byteRate
        } finally { conn.disconnect() }
    }
}
