/*
 * Wraps one ExoPlayer built from the app context and forwards its ready, ended and error events to
 * nullable callbacks that the caller sets. load swaps in a new media item, prepares it and
 * restarts a main-thread coroutine that reports position and duration to onProgress every 320 ms.
 * The control methods swallow any Throwable, so their failures pass silently. Only load and player
 * errors reach onError. release must be called last, since it stops the ticker and frees the
 * player.
 */
package top.dalsavia.sokin

import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 直接用 ExoPlayer 播放音频流 URL。
 * 封装 ExoPlayer，提供 load/play/pause/seekTo/setVolume/positionMs/durationMs/release/isPlaying。
 */
class AudioEngine {
    private val scope = MainScope()
    private val player: ExoPlayer
    private var ticker: Job? = null

    // 回调注入：由上层绑定
    var onProgress: ((posMs: Long, durMs: Long) -> Unit)? = null
    var onEnded: (() -> Unit)? = null
    var onError: ((String) -> Unit)? = null
    var onReady: ((durMs: Long) -> Unit)? = null

    init {
        player = ExoPlayer.Builder(getAppContext()).build()

        // Exoplayer 的 onEnded 通过 Player.Listener 拿到
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    // When the duration is not yet known, ExoPlayer reports it as negative, so it
                    // is clamped to 0 here.
                    Player.STATE_READY -> onReady?.invoke(player.duration.coerceAtLeast(0))
                    Player.STATE_ENDED -> onEnded?.invoke()
                    else -> {}
                }
            }
            override fun onPlayerError(error: PlaybackException) {
                onError?.invoke("${error.errorCodeName} / ${error.message ?: "播放失败"}")
            }
        })
    }

    /**
     * 加载一个直链 URL 并开始播放（如果 autoPlay=true）。
     * 如果之前已经加载过一段，自动切到这段。
     */
    fun load(url: String, autoPlay: Boolean) {
        try {
            player.setMediaItem(MediaItem.fromUri(url))
            player.prepare()
            player.playWhenReady = autoPlay
            // 每 320ms tick 一次回报进度给 UI
            ticker?.cancel()
            // The loop never ends by itself; only cancel() stops it, at the delay. The try covers
            // only the callback, so a throwing UI callback cannot kill the ticker.
            ticker = scope.launch {
                while (true) {
                    try {
                        onProgress?.invoke(
                            player.currentPosition.coerceAtLeast(0),
                            player.duration.coerceAtLeast(0)
                        )
                    } catch (_: Throwable) {}
                    delay(320)
                }
            }
        } catch (t: Throwable) {
            // If setup throws before this point, the ticker is not restarted.
            onError?.invoke(t.message ?: "加载失败")
        }
    }

    fun play() { try { player.play() } catch (_: Throwable) {} }
    fun pause() { try { player.pause() } catch (_: Throwable) {} }
    fun seekTo(ms: Long) { try { player.seekTo(ms) } catch (_: Throwable) {} }
    fun setVolume(v: Float) {
        try { player.volume = v } catch (_: Throwable) {}
    }
    fun release() {
        ticker?.cancel()
        try { player.release() } catch (_: Throwable) {}
    }

    /**
     * These return raw values, unlike onProgress, so durationMs can be negative while the length
     * is still unknown.
     */
    fun positionMs(): Long = try { player.currentPosition } catch (_: Throwable) { 0L }
    fun durationMs(): Long = try { player.duration } catch (_: Throwable) { 0L }
    fun isPlaying(): Boolean = try { player.isPlaying } catch (_: Throwable) { false }
}
