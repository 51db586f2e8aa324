/*
 * Stand-in for the music hub HTTP API (Api.BASE, https://musichub.example), which can't be reached
 * here: a small local server over the catalogue data file stubs/musichub/catalogue.json. Every
 * answer is computed from the catalogue and the request's parameters. It also serves the streams
 * (short silent WAV files of each song's "seconds") and plain one-colour PNG covers.
 */
package top.dalsavia.sokin.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO

class MusicHub(port: Int = 0, catalogue: File = File(System.getProperty("sokin.catalogue", "stubs/musichub/catalogue.json"))) {
    private val root = Json.parseToJsonElement(catalogue.readText()).jsonObject
    private val songs = root["songs"]!!.jsonArray.map { it.jsonObject }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val base: String get() = "http://127.0.0.1:${server.address.port}"

    /** While true every request fails with 503, as when the hub can't be reached. */
    @Volatile var down = false
    /** Paths that fail with 500 while the rest answer. */
    val failing: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    /** Requests with a parameter value among these keys answer that many milliseconds late. */
    val slow: MutableMap<String, Long> = java.util.concurrent.ConcurrentHashMap()
    /** Every request's path and query, oldest first. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        server.createContext("/") { ex -> runCatching { handle(ex) }.onFailure { send(ex, 500, "text/plain", "${it.message}".toByteArray()) }; ex.close() }
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        requests += path + (ex.requestURI.rawQuery?.let { "?$it" } ?: "")
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2); URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val limit = q["limit"]?.toIntOrNull() ?: 30
        q.values.mapNotNull { slow[it] }.maxOrNull()?.let { Thread.sleep(it) }
        if (down) return send(ex, 503, "text/plain", "hub down".toByteArray())
        if (path in failing) return send(ex, 500, "text/html", "<h1>Internal Server Error</h1>".toByteArray())
        when {
            path == "/api/home/bootstrap" -> json(ex, buildJsonObject {
                put("ok", true)
                put("data", buildJsonObject {
                    put("ok", true)
                    put("official", buildJsonObject { put("updatedAt", java.time.LocalDate.now().toString()); put("lists", lists(limit)) })
                })
            })
            path == "/api/charts/official" -> json(ex, buildJsonObject { put("ok", true); put("data", buildJsonObject { put("lists", lists(limit)) }) })
            path == "/api/search" -> {
                val word = q["q"].orEmpty().lowercase()
                val found = songs.filter { s -> !s.flag("hidden") && listOf("name", "artists", "album").any { s.text(it).lowercase().contains(word) } }
                json(ex, buildJsonObject {
                    put("ok", true); put("keyword", q["q"].orEmpty()); put("total", found.size)
                    put("items", JsonArray(found.take(limit).map(::song)))
                })
            }
            path == "/api/artist/deep" -> {
                val name = q["name"].orEmpty()
                val found = songs.filter { s -> !s.flag("hidden") && s.text("artists").split(" / ").contains(name) }
                json(ex, buildJsonObject { put("ok", true); put("items", JsonArray(found.take(limit).map(::song))) })
            }
            path == "/api/url" -> {
                val s = find(q["source"].orEmpty(), q["id"].orEmpty())
                json(ex, buildJsonObject {
                    when {
                        s == null -> { put("ok", false); put("error", "曲库里没有这首歌") }
                        s.text("stream") == "none" -> { put("ok", false); put("error", "${s.text("sourceName")}没有这首歌的音源") }
                        else -> {
                            put("ok", true)
                            put("stream", base + if (s.text("stream") == "broken") "/stream/gone/${s.text("id")}.wav" else "/stream/${s.text("source")}/${s.text("id")}.wav")
                            put("trial", s.containsKey("trial")); put("previewSeconds", s["trial"]?.jsonPrimitive?.int ?: 0)
                            put("requiresMembership", s.flag("vip"))
                        }
                    }
                })
            }
            path.startsWith("/stream/") -> {
                val (source, id) = path.removePrefix("/stream/").removeSuffix(".wav").split('/', limit = 2)
                val s = find(source, id) ?: return send(ex, 404, "text/plain", "no such stream".toByteArray())
                send(ex, 200, "audio/wav", wav(s["seconds"]!!.jsonPrimitive.int))
            }
            path.startsWith("/cover/") -> send(ex, 200, "image/png", png(path))
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun find(source: String, id: String) = songs.firstOrNull { it.text("source") == source && it.text("id") == id }

    private fun lists(limit: Int) = JsonArray(root["lists"]!!.jsonArray.map { l ->
        val o = l.jsonObject
        buildJsonObject {
            put("name", o.text("name")); put("tag", o.text("tag"))
            put("cover", o.text("cover").let { if (it.startsWith("/")) base + it else it })
            put("songs", JsonArray(o["songs"]!!.jsonArray.take(limit).mapNotNull { k ->
                val (source, id) = k.jsonPrimitive.content.split(':'); find(source, id)?.let(::song)
            }))
        }
    })

    /** A catalogue song as the API gives it: its own fields, a cover, and its sources (itself first). */
    private fun song(s: JsonObject): JsonObject = JsonObject(plain(s) + (s["sources"]?.let { alts ->
        mapOf("sources" to JsonArray(listOf(plain(s)) + alts.jsonArray.mapNotNull { k ->
            val (source, id) = k.jsonPrimitive.content.split(':'); find(source, id)?.let(::plain)
        }))
    } ?: emptyMap()))

    private fun plain(s: JsonObject) = buildJsonObject {
        s.forEach { (k, v) -> if (k !in setOf("seconds", "stream", "trial", "hidden", "sources")) put(k, v) }
        put("cover", "$base/cover/${s.text("source")}-${s.text("id")}.png")
    }

    private fun JsonObject.text(key: String) = (this[key] as? JsonPrimitive)?.content.orEmpty()
    private fun JsonObject.flag(key: String) = text(key) == "true"

    private fun json(ex: HttpExchange, body: JsonElement) =
        send(ex, 200, "application/json; charset=utf-8", body.toString().toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    /** Silence of the given length: 8 kHz, 8-bit, mono. */
    private fun wav(seconds: Int): ByteArray {
        val data = seconds * 8000
        val b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(data)
        repeat(data) { b.put(0x80.toByte()) }
        return b.array()
    }

    /** A square in one colour picked from the path, so each cover tells itself apart. */
    private fun png(path: String): ByteArray {
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.getHSBColor((path.hashCode() and 0xffff) / 65535f, 0.45f, 0.7f)
        g.fillRect(0, 0, 64, 64); g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
}
