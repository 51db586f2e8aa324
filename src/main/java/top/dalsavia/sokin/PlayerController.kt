/*
 * Keeps the playback state for a music player as Compose-observable fields and drives an
 * AudioEngine from it. play() resets that state, records the song in history and saves it, then
 * resolves a stream through Api on a main-thread coroutine and loads it. The engine callbacks
 * registered in init report progress, readiness, track end and errors back into the same fields.
 * next, prev and toggle all go back through play with the current queue. Favorites and history are
 * loaded from Store at construction and written back together by persist.
 */
package top.dalsavia.sokin

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class PlayerController {
    /**
     * SupervisorJob keeps one failed resolve from cancelling later launches, and Main keeps state
     * writes on the UI thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val engine = AudioEngine()
    /**
     * Stored lists still decode if their JSON has fields that Song does not declare.
     */
    private val json = Json { ignoreUnknownKeys = true }

    var current by mutableStateOf<Song?>(null); private set
    var queue by mutableStateOf<List<Song>>(emptyList()); private set
    var playing by mutableStateOf(false); private set
    var loading by mutableStateOf(false); private set
    var position by mutableStateOf(0L); private set
    var duration by mutableStateOf(0L); private set
    var trialLeft by mutableStateOf(0); private set
    var error by mutableStateOf<String?>(null); private set
    var sheetOpen by mutableStateOf(false)
    // 0=列表循环 1=单曲 2=随机
    var loopMode by mutableStateOf(0)
    val history: SnapshotStateList<Song> = mutableStateListOf<Song>()
    val favorites: SnapshotStateList<Song> = mutableStateListOf<Song>()

    /**
     * Matches by key, not equality, so the same song with different metadata still counts as a
     * favorite.
     */
    val isFav get() = current != null && favorites.any { it.key == current!!.key }

    init {
        // If decoding fails, the stored text is kept under "<key>.unread" before persist overwrites
        // it, and favorites may stay loaded even when history fails.
        try {
            Store.get("favorites")?.let { favorites.addAll(json.decodeFromString(ListSerializer(Song.serializer()), it)) }
            Store.get("history")?.let { history.addAll(json.decodeFromString(ListSerializer(Song.serializer()), it)) }
        } catch (e: Throwable) {
            for (k in listOf("favorites", "history")) Store.get(k)?.let { Store.put("$k.unread", it) }
        }

        // trialLeft is in seconds: with a 30-second preview, playing turns false once p passes
        // 30000 ms. A reported d of zero or less keeps the earlier duration.
        engine.onProgress = { p, d ->
            position = p; if (d > 0) duration = d
            if (trialLeft > 0 && p > trialLeft * 1000L) { engine.pause(); playing = false }
        }
        engine.onReady = { d -> loading = false; if (d > 0) duration = d }
        // Modes 0 and 2 go through next, which chooses a sequential or a random track.
        engine.onEnded = {
            if (loopMode == 1) { // 单曲循环
                engine.seekTo(0); engine.play()
            } else next(auto = true)
        }
        engine.onError = { msg -> loading = false; playing = false; error = msg }
    }

    fun play(song: Song, list: List<Song> = emptyList()) {
        queue = if (list.isNotEmpty()) list else listOf(song)
        current = song
        sheetOpen = true
        error = null
        loading = true
        playing = false
        // Duration starts from the song's metadata until the engine reports a real value.
        position = 0; duration = song.durationMs; trialLeft = 0
        // Moves the song to the front with no duplicates and drops the oldest entries past 40.
        history.removeAll { it.key == song.key }
        history.add(0, song)
        while (history.size > 40) history.removeAt(history.lastIndex)
        persist()
        scope.launch {
            val r = Api.resolve(song)
            // A later play has taken over; its own resolve loads its stream.
            if (current !== song) return@launch
            // A blank stream counts as a failure even when ok is set.
            if (r.ok && r.stream.isNotBlank()) {
                trialLeft = if (r.trial) r.previewSeconds else 0
                // relative stream paths are served from the media host
                val url = if (r.stream.startsWith("http")) r.stream else "https://media.example" + r.stream
                engine.load(url, true)
                playing = true; loading = false
            } else {
                loading = false
                error = r.error.ifBlank { "这首歌暂时取不到音频" }
            }
        }
    }

    /** Plays the list from its first song, with the whole list as queue; an empty list plays nothing. */
    fun playAll(list: List<Song>) { list.firstOrNull()?.let { play(it, list) } }

    fun toggle() {
        val c = current ?: return
        if (c.key.isBlank()) return
        // A position above zero means a track is loaded, so it resumes; otherwise it resolves
        // again through play with the same queue.
        if (playing) { engine.pause(); playing = false } else { if (position > 0) { engine.play(); playing = true } else play(c, queue) }
    }

    fun next(@Suppress("UNUSED_PARAMETER") auto: Boolean = false) {
        val q = queue; if (q.isEmpty()) return
        val cur = current ?: return
        val i = q.indexOfFirst { it.key == cur.key }
        val target = when (loopMode) {
            2 -> q.random()
            else -> if (i < 0) q.first() else q[if (i + 1 < q.size) i + 1 else 0]
        }
        play(target, q)
    }

    fun prev() {
        val q = queue; if (q.isEmpty()) return
        val cur = current ?: return
        val i = q.indexOfFirst { it.key == cur.key }
        // After more than 4 s, prev restarts the current track. Otherwise it steps back, and from
        // the first or a missing song it goes to the last.
        if (position > 4000) { engine.seekTo(0); return }
        val target = if (i <= 0) q.last() else q[i - 1]
        play(target, q)
    }

    fun seek(fraction: Float) {
        val d = if (duration > 0) duration else (current?.durationMs ?: 0)
        if (d <= 0) return
        // With duration 200000 and fraction 0.25, this gives 50000 ms.
        val ms = (d * fraction.coerceIn(0f, 1f)).toLong()
        position = ms
        engine.seekTo(ms)
    }

    fun toggleFav() {
        val c = current ?: return
        val idx = favorites.indexOfFirst { it.key == c.key }
        if (idx >= 0) favorites.removeAt(idx) else favorites.add(0, c)
        persist()
    }

    fun toggleFav(song: Song) {
        val idx = favorites.indexOfFirst { it.key == song.key }
        if (idx >= 0) favorites.removeAt(idx) else favorites.add(0, song)
        persist()
    }

    fun isFav(song: Song) = favorites.any { it.key == song.key }

    /**
     * Cycles 0→1→2→0.
     */
    fun cycleLoop() { loopMode = (loopMode + 1) % 3 }

    fun clearError() { error = null }

    /**
     * Position is kept, so toggle resumes instead of reloading.
     */
    fun stop() { engine.pause(); playing = false }

    /**
     * Write errors are swallowed, so Store keeps whatever it last held.
     */
    private fun persist() {
        try {
            Store.put("favorites", json.encodeToString(ListSerializer(Song.serializer()), favorites.toList()))
            Store.put("history", json.encodeToString(ListSerializer(Song.serializer()), history.toList()))
        } catch (e: Throwable) {}
    }
}
