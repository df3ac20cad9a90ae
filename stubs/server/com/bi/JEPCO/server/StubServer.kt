// Stand-in for the app's backend REST server: a small working replacement on 127.0.0.1 that
// answers the routes APIInterface calls from state kept in memory (see ../shared/BACKEND.md).
package com.bi.JEPCO.server

import com.bi.JEPCO.network.APIConstants
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.UUID

/** An answer that is not 2xx: status is the HTTP code, the text goes to "errors". */
class Fail(val status: Int, val en: String, val ar: String = en) : Exception(en) {
    fun text(lang: String) = if (lang == "en") en else ar
}

/** One request: its JSON body (or the text parts of a multipart body) and its file parts. */
class Req(val json: JsonObject, val files: Map<String, ByteArray>) {
    var lang = "ar"
    /** The envelope's "message"; a route may set it. */
    var message: String? = null

    fun str(key: String): String? = json.s(key)
    fun need(key: String): String = str(key)?.takeIf { it.isNotBlank() } ?: throw Fail(400, "$key is required", "$key مطلوب")
    fun long(key: String): Long = str(key)?.toLongOrNull() ?: throw Fail(400, "$key must be a number", "$key يجب أن يكون رقماً")
    fun int(key: String): Int? = str(key)?.toIntOrNull()
}

/** Case-insensitive member lookup; JSON null counts as absent. */
fun JsonObject.ci(key: String): JsonElement? = entrySet().firstOrNull { it.key.equals(key, true) }?.value?.takeUnless { it.isJsonNull }
fun JsonObject.s(key: String): String? = ci(key)?.takeIf { it.isJsonPrimitive }?.asString
fun JsonObject.o(key: String): JsonObject? = ci(key)?.takeIf { it.isJsonObject }?.asJsonObject
fun JsonObject.a(key: String): JsonArray? = ci(key)?.takeIf { it.isJsonArray }?.asJsonArray

private val gson = Gson()

/** Builds a JSON object; null values are left out (the app's Gson then keeps its defaults). */
fun obj(vararg members: Pair<String, Any?>): JsonObject = JsonObject().also { o ->
    for ((k, v) in members) if (v != null) o.add(k, v as? JsonElement ?: gson.toJsonTree(v))
}

fun arr(items: List<Any>): JsonArray = JsonArray().also { a -> items.forEach { a.add(it as? JsonElement ?: gson.toJsonTree(it)) } }

/**
 * The server. Tests create it (or use fromAppConfig()), start() it, reset() the state between
 * tests and read or change [state] directly (e.g. state.codes[mobile], state.release).
 */
class StubServer(val port: Int, val basePath: String = "/") {
    var state = State(loadSeed())
        private set
    val baseUrl get() = "http://127.0.0.1:$port$basePath"
    /** The "<a>_<b>" pair of the app's tokenConfig.txt; any pair logs in when the file is absent. */
    val loginPair: Pair<String, String>? = File(TOKEN_CONFIG).takeIf { it.exists() }?.readText()?.trim()?.split('_')
        ?.let { Pair(it[0].trim(), it.getOrElse(1) { "" }.trim()) }
    private val backend = Backend(this)
    private var http: HttpServer? = null

    fun start(): StubServer {
        http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** A fresh state from the seed, as at start. */
    fun reset() {
        state = State(loadSeed())
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix(basePath)
        try {
            if (ex.requestMethod == "GET") {
                val page = backend.page(path, ex.requestURI.query)
                page.location?.let { ex.responseHeaders.add("Location", it) }
                return send(ex, page.status, page.body, page.type)
            }
            val route = backend.routes[path] ?: return send(ex, 404, error(404, "No route $path"))
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()
            if (path != APIConstants.GET_TOKEN_ENDPOINT && token !in state.tokens)
                return send(ex, 401, error(401, "A valid bearer token is required"))
            val body = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            val req = if (type.startsWith("multipart/form-data")) multipart(body, type) else Req(json(body), emptyMap())
            val lang = (req.str("LanguageId") ?: req.str("Language"))?.lowercase()?.let { if (it.startsWith("en")) "en" else "ar" }
            if (lang != null && token != null) state.tokenLanguages[token] = lang
            req.lang = lang ?: state.tokenLanguages[token] ?: "ar"
            try {
                val out = route(req)
                send(ex, 200, obj("statusCode" to "200", "message" to (req.message ?: if (req.lang == "en") "Success" else "تمت العملية بنجاح"), "body" to out).toString())
            } catch (f: Fail) {
                send(ex, f.status, error(f.status, f.text(req.lang)))
            }
        } catch (f: Fail) {
            send(ex, f.status, error(f.status, f.en))
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, error(500, e.toString()))
        }
    }

    private fun error(status: Int, text: String): String {
        val title = when (status) {
            400 -> "Bad Request"; 401 -> "Unauthorized"; 404 -> "Not Found"; 422 -> "Unprocessable Entity"; else -> "Server Error"
        }
        return obj("errorType" to title.replace(" ", ""), "title" to title, "status" to status,
            "traceId" to UUID.randomUUID().toString(), "errors" to text).toString()
    }

    private fun send(ex: HttpExchange, status: Int, body: String, type: String = "application/json; charset=utf-8") =
        send(ex, status, body.toByteArray(), type)

    private fun send(ex: HttpExchange, status: Int, body: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        // Each answer closes its connection, so a server started anew on the same port meets no stale one.
        ex.responseHeaders.add("Connection", "close")
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun json(body: ByteArray): JsonObject {
        val text = String(body, Charsets.UTF_8)
        if (text.isBlank()) return JsonObject()
        val e = try { JsonParser.parseString(text) } catch (e: Exception) { throw Fail(400, "The body is not JSON") }
        return e.takeIf { it.isJsonObject }?.asJsonObject ?: throw Fail(400, "The body must be a JSON object")
    }

    /** multipart/form-data: text parts become the JSON members, parts with a filename the files. */
    private fun multipart(body: ByteArray, type: String): Req {
        val boundary = ("--" + type.substringAfter("boundary=").substringBefore(';').trim('"', ' ')).toByteArray()
        val texts = JsonObject()
        val files = HashMap<String, ByteArray>()
        var pos = indexOf(body, boundary, 0)
        while (pos >= 0) {
            val start = pos + boundary.size
            if (start + 2 > body.size || (body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte())) break
            val headersEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            val next = if (headersEnd < 0) -1 else indexOf(body, boundary, headersEnd)
            if (next < 0) throw Fail(400, "Broken multipart body")
            val headers = String(body, start, headersEnd - start, Charsets.UTF_8)
            val content = body.copyOfRange(headersEnd + 4, next - 2)
            val name = Regex("(?<![A-Za-z])name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (name != null) {
                if (headers.contains("filename=")) files[name] = content else texts.addProperty(name, String(content, Charsets.UTF_8))
            }
            pos = next
        }
        return Req(texts, files)
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    companion object {
        const val API_CONFIG = "src/main/assets/files/apiConfig.txt"
        const val TOKEN_CONFIG = "src/main/assets/files/tokenConfig.txt"
        const val SEED = "stubs/server/seed.json"

        /** A server on the port (and path) of the base URL in the app's apiConfig.txt. */
        fun fromAppConfig(): StubServer {
            val uri = URI(File(API_CONFIG).readText().trim())
            return StubServer(uri.port, uri.path.ifEmpty { "/" })
        }

        fun loadSeed(): Seed = gson.fromJson(File(SEED).readText(), Seed::class.java)
    }
}
