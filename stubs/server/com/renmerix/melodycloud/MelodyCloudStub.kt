/*
 * Stand-in for "Melody Cloud", the outside server behind data/api/MelodyApiService.kt, which cannot
 * be had here. It serves every endpoint of that interface on 127.0.0.1 from its own data
 * (stubs/server/catalog.json): songs filtered and paged, per-device favourites, history and
 * playlists (keyed by the x-device-id header), stream URLs that expire and serve a tone it
 * generates as WAV with Range support, and lyrics. Its licence endpoints always refuse: it makes
 * no key and no token. Run it inside a test (start/stop) or as its own process (main).
 */
package com.renmerix.melodycloud

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.PI
import kotlin.math.sin

class MelodyCloudStub(catalogFile: File = File(System.getProperty("melody.stub.catalog", "stubs/server/catalog.json"))) {

    private class Device {
        val favourites = LinkedHashSet<Long>()
        val history = ArrayList<Long>()
        val playlists = LinkedHashMap<Long, Pair<String, MutableList<Long>>>()
    }

    private val gson = Gson()
    private val catalog = JsonParser.parseString(catalogFile.readText()).asJsonObject
    private val songs: List<JsonObject> = catalog.getAsJsonArray("songs").map { it.asJsonObject }
    private val lyrics: List<JsonObject> = catalog.getAsJsonArray("lyrics").map { it.asJsonObject }
    private val devices = ConcurrentHashMap<String, Device>()
    private val nextPlaylistId = AtomicLong(1000)
    private val audioCache = ConcurrentHashMap<Long, ByteArray>()
    private var server: HttpServer? = null

    /** Every request received, as "METHOD path", for a look at what the app sent. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    var port = 0
        private set
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Listens on 127.0.0.1; port 0 picks a free one, a given port allows a restart in place. */
    fun start(port: Int = 0): MelodyCloudStub {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                runCatching { json(exchange, 500, mapOf("success" to false, "message" to e.toString())) }
            } finally {
                exchange.close()
            }
        }
        s.executor = Executors.newCachedThreadPool()
        s.start()
        server = s
        this.port = s.address.port
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun song(id: Long) = songs.firstOrNull { it["id"].asLong == id }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trim('/').split('/')
        requests.add("${ex.requestMethod} ${path.joinToString("/")}")
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val device = devices.getOrPut(ex.requestHeaders.getFirst("x-device-id") ?: "") { Device() }
        val id = path.getOrNull(2)?.toLongOrNull()
        val route = "${ex.requestMethod} ${path.mapIndexed { i, p -> if (i > 0 && p.toLongOrNull() != null) "#" else p }.joinToString("/")}"
        when (route) {
            "GET api/songs" -> {
                val search = query["search"].orEmpty()
                val language = query["language"].orEmpty()
                val found = songs.filter { s ->
                    (search.isEmpty() || listOf("title", "artist", "album").any { s.text(it).contains(search, true) }) &&
                        (language.isEmpty() || s.text("language").equals(language, true))
                }
                val offset = query["offset"]?.toIntOrNull() ?: 0
                val limit = query["limit"]?.toIntOrNull() ?: 100
                json(ex, 200, mapOf("success" to true, "data" to found.drop(offset).take(limit), "total" to found.size))
            }
            "GET api/songs/#" -> song(id!!)?.let { json(ex, 200, mapOf("success" to true, "data" to it)) } ?: notFound(ex)
            "GET api/songs/#/play" -> {
                if (song(id!!) == null) return notFound(ex)
                val expires = System.currentTimeMillis() + 300_000
                json(ex, 200, mapOf("success" to true, "songId" to id, "streamUrl" to "${baseUrl}stream/$id?expires=$expires", "expiresInSeconds" to 300))
            }
            "POST api/songs/#/played" -> {
                if (song(id!!) == null) return notFound(ex)
                synchronized(device) { device.history.remove(id); device.history.add(0, id) }
                json(ex, 200, mapOf("success" to true))
            }
            "GET api/stream/#/prewarm" -> json(ex, 200, mapOf("success" to (song(id!!) != null)))
            "GET api/history" -> songList(ex, synchronized(device) { device.history.toList() })
            "GET api/favourites" -> songList(ex, synchronized(device) { device.favourites.toList() })
            "POST api/favourites/#" -> {
                if (song(id!!) == null) return notFound(ex)
                synchronized(device) { device.favourites.add(id) }
                json(ex, 200, mapOf("success" to true))
            }
            "DELETE api/favourites/#" -> {
                synchronized(device) { device.favourites.remove(id!!) }
                json(ex, 200, mapOf("success" to true))
            }
            "GET api/playlists" -> json(ex, 200, mapOf("success" to true, "data" to synchronized(device) {
                device.playlists.map { (pid, p) -> playlistJson(pid, p.first, p.second.size) }
            }))
            "POST api/playlists" -> {
                val name = ex.body()["name"]?.asString?.trim().orEmpty()
                if (name.isEmpty()) return json(ex, 400, mapOf("success" to false, "message" to "A playlist needs a name"))
                val pid = nextPlaylistId.incrementAndGet()
                synchronized(device) { device.playlists[pid] = name to mutableListOf() }
                json(ex, 200, mapOf("success" to true, "data" to playlistJson(pid, name, 0)))
            }
            "GET api/playlists/#" -> {
                val p = synchronized(device) { device.playlists[id!!]?.let { it.first to it.second.toList() } } ?: return notFound(ex)
                json(ex, 200, mapOf("success" to true, "playlist" to playlistJson(id!!, p.first, p.second.size), "songs" to p.second.mapNotNull { song(it) }))
            }
            "DELETE api/playlists/#" -> {
                val removed = synchronized(device) { device.playlists.remove(id!!) }
                if (removed == null) notFound(ex) else json(ex, 200, mapOf("success" to true))
            }
            "POST api/playlists/#/songs" -> {
                val songId = ex.body()["songId"]?.asLong ?: -1
                val p = synchronized(device) { device.playlists[id!!] }
                if (p == null || song(songId) == null) return notFound(ex)
                synchronized(device) { if (songId !in p.second) p.second.add(songId) }
                json(ex, 200, mapOf("success" to true))
            }
            "DELETE api/playlists/#/songs/#" -> {
                val songId = path[4].toLong()
                val p = synchronized(device) { device.playlists[id!!] } ?: return notFound(ex)
                synchronized(device) { p.second.remove(songId) }
                json(ex, 200, mapOf("success" to true))
            }
            "GET api/lyrics" -> {
                val entry = lyrics.firstOrNull {
                    it.text("title").equals(query["title"], true) && it.text("artist").equals(query["artist"], true)
                }
                json(ex, 200, mapOf(
                    "success" to true,
                    "found" to (entry != null),
                    "syncedLyrics" to entry?.get("synced")?.asString,
                    "plainLyrics" to entry?.get("plain")?.asString,
                    "instrumental" to (entry?.get("instrumental")?.asBoolean ?: false)
                ))
            }
            "POST activate" -> json(ex, 200, mapOf("success" to false, "message" to "This licence key is not valid."))
            "POST api/checkout/free" -> json(ex, 200, mapOf("success" to false, "message" to "Free keys are not available."))
            else -> when {
                path[0] == "devices" -> json(ex, 401, mapOf("success" to false, "message" to "This device is not activated."))
                path[0] == "stream" && path.size == 2 -> stream(ex, path[1].toLong(), query)
                else -> notFound(ex)
            }
        }
    }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    private fun HttpExchange.body(): JsonObject =
        JsonParser.parseString(requestBody.readBytes().decodeToString().ifBlank { "{}" }).asJsonObject

    private fun playlistJson(id: Long, name: String, count: Int) =
        mapOf("id" to id, "name" to name, "total_songs" to count, "cover_url" to null, "description" to null)

    private fun songList(ex: HttpExchange, ids: List<Long>) {
        val list = ids.mapNotNull { song(it) }
        json(ex, 200, mapOf("success" to true, "data" to list, "total" to list.size))
    }

    private fun notFound(ex: HttpExchange) = json(ex, 404, mapOf("success" to false, "message" to "Not found"))

    private fun json(ex: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** Serves the song's tone; an expired URL is refused, and a Range header gets a 206 slice. */
    private fun stream(ex: HttpExchange, id: Long, query: Map<String, String>) {
        val expires = query["expires"]?.toLongOrNull() ?: 0
        if (song(id) == null || System.currentTimeMillis() > expires) {
            return json(ex, 403, mapOf("success" to false, "message" to "Stream link expired"))
        }
        val audio = audioCache.getOrPut(id) { tone(id) }
        val range = Regex("bytes=(\\d+)-(\\d*)").find(ex.requestHeaders.getFirst("Range").orEmpty())
        val start = range?.groupValues?.get(1)?.toInt() ?: 0
        val end = range?.groupValues?.get(2)?.toIntOrNull()?.coerceAtMost(audio.size - 1) ?: (audio.size - 1)
        ex.responseHeaders.add("Content-Type", "audio/wav")
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        if (range != null) ex.responseHeaders.add("Content-Range", "bytes $start-$end/${audio.size}")
        ex.sendResponseHeaders(if (range != null) 206 else 200, (end - start + 1).toLong())
        ex.responseBody.write(audio, start, end - start + 1)
    }

    /** Twenty seconds of a sine tone, 8 kHz mono 16-bit PCM in a WAV file; the pitch follows the id. */
    private fun tone(id: Long): ByteArray {
        val rate = 8000
        val samples = rate * TONE_SECONDS
        val hz = 220.0 + (id % 12) * 30.0
        val pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until samples) pcm.putShort((sin(2 * PI * hz * i / rate) * 8000).toInt().toShort())
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + samples * 2); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(rate); putInt(rate * 2)
            putShort(2); putShort(16)
            put("data".toByteArray()); putInt(samples * 2)
        }
        return ByteArrayOutputStream().apply { write(header.array()); write(pcm.array()) }.toByteArray()
    }

    companion object {
        const val TONE_SECONDS = 20

        @JvmStatic
        fun main(args: Array<String>) {
            val stub = MelodyCloudStub().start(args.firstOrNull()?.toInt() ?: 8808)
            println("Melody Cloud stand-in listening on ${stub.baseUrl}")
            Thread.currentThread().join()
        }
    }
}
