/*
 * Wraps a music backend's HTTP JSON API and turns every failure into an empty list or a failed
 * PlayInfo instead of throwing. Every call goes through getText, which appends the query
 * parameters to BASE and returns the body text from one shared client. resolve loops over a song's
 * sources, asking for a stream URL for each.
 */
package top.dalsavia.sokin

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

object Api {
    val BASE: String = System.getProperty("sokin.base", "https://musichub.example")
    /**
     * Unknown keys are skipped, and nulls or bad values for fields with defaults fall back to
     * those defaults, so partial responses still decode.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true }
    /**
     * Built by createHttpClient on first use and reused for every request.
     */
    private val client: HttpClient by lazy { createHttpClient() }

    private suspend fun getText(path: String, params: Map<String, String> = emptyMap()): String {
        return client.get("$BASE$path") {
            params.forEach { (k, v) -> parameter(k, v) }
        }.bodyAsText()
    }

    suspend fun home(): List<ChartList> {
        // A missing data or official section yields an empty list, which still counts as success
        // and skips the fallback.
        runCatching { json.decodeFromString<BootstrapResp>(getText("/api/home/bootstrap", mapOf("limit" to "24"))).data?.official?.lists.orEmpty() }
            .onSuccess { return it }
        // Falls back to the official charts endpoint when the bootstrap request fails
        return runCatching {
            val root = json.parseToJsonElement(getText("/api/charts/official", mapOf("limit" to "24"))).jsonObject["data"]?.jsonObject?.get("lists")?.jsonArray
            root.orEmpty().map { json.decodeFromJsonElement<ChartList>(it) }
        }.getOrDefault(emptyList())
    }

    /**
     * Blank queries return an empty list without a request, and the query is trimmed before it is
     * sent.
     */
    suspend fun search(q: String, limit: Int = 40): List<Song> = if (q.isBlank()) emptyList() else runCatching {
        json.decodeFromString<SearchResp>(getText("/api/search", mapOf("q" to q.trim(), "limit" to limit.toString()))).items
    }.getOrDefault(emptyList())

    suspend fun artistDeep(name: String): List<Song> = runCatching {
        json.decodeFromString<ArtistResp>(getText("/api/artist/deep", mapOf("name" to name, "limit" to "100"))).items
    }.getOrDefault(emptyList())

    // Tries the song and its alternative sources (at most four in total) until one yields a playable stream
    suspend fun resolve(song: Song): PlayInfo {
        // The given song comes first, and alternatives with the same source and id are dropped so
        // that it is not tried twice.
        val candidates = buildList { add(song); addAll(song.sources.filter { s -> !(s.source == song.source && s.id == song.id) }) }
        var last = PlayInfo(ok = false, error = "解析失败")
        for (t in candidates.take(4)) {
            val p = mapOf(
                "source" to t.source, "id" to t.id, "name" to t.name, "artists" to t.artists,
                "duration" to t.duration, "albumId" to t.albumId, "copyrightId" to t.copyrightId,
                "contentId" to t.contentId, "mediaMid" to t.mediaMid
            )
            // A failed request or decode keeps the previous result, so the value returned is the
            // last one decoded or the default failure.
            last = runCatching { json.decodeFromString<PlayInfo>(getText("/api/url", p)) }.getOrDefault(last)
            if (last.ok && last.stream.isNotBlank()) return last
        }
        return last
    }
}
