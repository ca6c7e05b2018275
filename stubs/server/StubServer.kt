// A small in-memory stand-in of the anime-list site's API and its OAuth sign-in,
// for local runs and tests.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * Serves a fixed set of anime and manga titles and per-user list entries from an HTTP server on
 * 127.0.0.1. startStubServer hands each request to Store.route, which matches the method and path
 * (with numbers replaced by #) and resolves the bearer token to a user. It then reads or changes
 * the in-memory entries under one lock. To sign in, the authorize page issues a one-use code,
 * which the token endpoint exchanges for an access token.
 */
private val STATUSES = setOf("planned", "watching", "rewatching", "completed", "on_hold", "dropped")
private val USERS = mapOf(1 to "demo", 2 to "closed")
private val CLOSED = setOf(2)

// total = episodes / chapters (0 = unknown), extra = episodes_aired / volumes
private class Title(
    val id: Int, val kind: String, val total: Int, val extra: Int,
    val name: String, val russian: String, val path: String = "animes",
) {
    val manga get() = path == "mangas"
}

private val TITLES = listOf(
    Title(1, "tv", 12, 12, "Sky Garden", "Небесный сад"),
    Title(2, "tv", 0, 40, "Endless Road", "Бесконечная дорога"),
    Title(3, "movie", 1, 1, "Moon Letter", "Лунное письмо"),
    Title(4, "ova", 6, 6, "Iron Bloom", "Железный цветок"),
    Title(5, "ona", 24, 24, "Quiet Harbor", "Тихая гавань"),
    Title(6, "special", 2, 2, "Paper Fox", "Бумажный лис"),
    Title(21, "manga", 0, 0, "Salt Tower", "Соляная башня", "mangas"),
    Title(22, "manhwa", 80, 8, "Glass River", "Стеклянная река", "mangas"),
    Title(23, "light_novel", 40, 5, "Night Lantern", "Ночной фонарь", "mangas"),
).associateBy { it.id }

// Anime 6 deliberately has no links; odd ids get a third one, listed under two kinds.
private val LINKS = (1..5).associateWith { id ->
    listOf("official_site", "wikipedia", "twitter").take(2 + id % 2).map { it to "https://example.org/$it/$id" } +
        listOf("x" to "https://example.org/twitter/$id").take(id % 2)
}

// done = watched episodes for an anime rate, read chapters for a manga rate
private class Rate(
    val id: Int, val user: Int, val title: Title, var status: String,
    var score: Int = 0, var done: Int = 0, var rewatches: Int = 0, var text: String? = null,
)

private class Reply(val code: Int, val body: ByteArray = ByteArray(0), val type: String? = null)

private fun json(e: JsonElement, code: Int = 200) =
    Reply(code, e.toString().toByteArray(), "application/json; charset=utf-8")

private fun err(code: Int, error: String = "not_found") = json(buildJsonObject { put("error", error) }, code)
private fun form(s: String) =
    s.split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
private fun token() = UUID.randomUUID().toString().replace("-", "")

private fun titleJson(t: Title, inRate: Boolean) = buildJsonObject {
    put("id", t.id); put("name", t.name); put("russian", t.russian)
    putJsonObject("image") { put("original", "/system/${t.path}/original/${t.id}.jpg") }
    put("kind", t.kind)
    when {
        !inRate -> put("url", "/${t.path}/${t.id}")
        t.manga -> { put("chapters", t.total); put("volumes", t.extra) }
        else -> { put("episodes", t.total); put("episodes_aired", t.extra) }
    }
}

private fun rateJson(r: Rate, withTitle: Boolean) = buildJsonObject {
    val manga = r.title.manga
    put("id", r.id); put("score", r.score); put("status", r.status)
    put("episodes", if (manga) 0 else r.done); put("chapters", if (manga) r.done else 0)
    put("rewatches", r.rewatches); put("text", r.text)
    if (withTitle) put(if (manga) "manga" else "anime", titleJson(r.title, true))
}

// setRGB rather than Graphics2D, so no AWT toolkit or display is needed.
private fun png(): ByteArray {
    val img = BufferedImage(225, 320, BufferedImage.TYPE_INT_RGB)
    img.setRGB(0, 0, 225, 320, IntArray(225 * 320) { 0x7A8CA5 }, 0, 225)
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

private class Store {
    private fun t(id: Int) = TITLES.getValue(id)

    val rates = listOf(
        Rate(101, 1, t(1), "watching", 0, 3),
        Rate(102, 1, t(2), "watching", 0, 7),
        Rate(103, 1, t(3), "completed", 9, 1, 1),
        Rate(104, 1, t(4), "planned"),
        Rate(105, 1, t(5), "on_hold", 6, 10),
        Rate(106, 1, t(6), "dropped", 4, 1, 0, "Not for me"),
        Rate(201, 1, t(21), "watching", 0, 15),
        Rate(202, 1, t(22), "completed", 8, 80),
        Rate(203, 1, t(23), "planned"),
        Rate(301, 2, t(1), "watching", 0, 5),
    ).associateByTo(mutableMapOf()) { it.id }
    val tokens = mutableMapOf<String, Int>()
    val codes = mutableSetOf<String>()

    @Synchronized
    fun route(ex: HttpExchange, body: String): Reply {
        val (method, path) = ex.requestMethod to ex.requestURI.rawPath
        val parts = path.split('/').filter { it.isNotEmpty() }
        val id = parts.firstNotNullOfOrNull { it.toIntOrNull() } ?: 0
        val route = parts.joinToString("/") { if (it.toIntOrNull() != null) "#" else it }
        val user = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
        return when ("$method $route") {
            "GET api/users/whoami" ->
                json(user?.let { buildJsonObject { put("id", it); put("nickname", USERS[it]) } } ?: JsonNull)
            "GET api/users/#/anime_rates", "GET api/users/#/manga_rates" -> when (id) {
                !in USERS -> err(404)
                in CLOSED -> err(403, "forbidden")
                else -> rates.values.filter { it.user == id && it.title.manga == route.endsWith("manga_rates") }
                    .let { list -> json(JsonArray(list.map { rateJson(it, true) })) }
            }
            "POST api/v2/user_rates/#/increment" -> owned(id, user) { r ->
                r.done++
                if (r.title.total in 1..r.done) r.apply { done = title.total; status = "completed" }
                json(rateJson(r, false))
            }
            "PATCH api/v2/user_rates/#" -> owned(id, user) { patch(it, body) }
            "DELETE api/v2/user_rates/#" -> owned(id, user) { rates.remove(it.id); Reply(204) }
            "GET api/animes/#", "GET api/mangas/#" ->
                TITLES[id]?.takeIf { it.path == parts[1] }?.let { json(titleJson(it, false)) } ?: err(404)
            "GET api/animes/#/external_links" -> if (TITLES[id]?.manga != false) err(404) else json(JsonArray(
                LINKS[id].orEmpty().map { (k, u) -> buildJsonObject { put("kind", k); put("url", u) } },
            ))
            "GET oauth/authorize" -> {
                val code = token().take(10).also { codes += it }
                val html = "<html><body>Your code: <code>$code</code></body></html>"
                Reply(200, html.toByteArray(), "text/html; charset=utf-8")
            }
            "POST oauth/token" -> {
                val p = form(body)
                // Only grant_type and code are checked here. client_id, client_secret and
                // redirect_uri are ignored, and a refresh_token grant is refused. OAuth 2.0
                // providers instead authenticate the client and accept refresh tokens.
                if (p["grant_type"] != "authorization_code" || !codes.remove(p["code"])) err(400, "invalid_grant")
                else json(buildJsonObject {
                    // Every access token maps to user 1, whichever account signed in.
                    put("access_token", token().also { tokens[it] = 1 })
                    put("refresh_token", token()); put("token_type", "Bearer")
                })
            }
            else -> if (method == "GET" && Regex(".+\\.(jpe?g|png)").matches(path)) {
                // Any GET path ending in .jpg, .jpeg or .png returns the same solid-colour PNG,
                // sent as image/png even for .jpg paths.
                Reply(200, png(), "image/png")
            } else err(404)
        }
    }

    // 401 without a valid token, 404 for an unknown rate, 401 for someone else's rate.
    private fun owned(id: Int, user: Int?, action: (Rate) -> Reply): Reply {
        if (user == null) return err(401, "unauthorized")
        val r = rates[id] ?: return err(404)
        return if (r.user == user) action(r) else err(401, "unauthorized")
    }

    private fun patch(r: Rate, body: String): Reply {
        val f = Json.parseToJsonElement(body).jsonObject["user_rate"]!!.jsonObject
        fun int(k: String) = f[k]?.jsonPrimitive?.intOrNull
        val status = f["status"]?.jsonPrimitive?.content ?: r.status
        if (status !in STATUSES) return err(422, "invalid_status")
        r.status = status
        int("score")?.let { r.score = it }
        int(if (r.title.manga) "chapters" else "episodes")?.let { r.done = it }
        int("rewatches")?.let { r.rewatches = it }
        if ("text" in f) r.text = f["text"]?.jsonPrimitive?.contentOrNull
        return json(rateJson(r, false))
    }
}

fun startStubServer(port: Int = 0): HttpServer {
    val store = Store()
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/") { ex ->
        ex.use {
            val body = ex.requestBody.readBytes().decodeToString()
            val reply = runCatching { store.route(ex, body) }.getOrElse { err(400, "bad_request") }
            reply.type?.let { ex.responseHeaders.set("Content-Type", it) }
            ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            if (reply.body.isNotEmpty()) ex.responseBody.write(reply.body)
        }
    }
    // Daemon threads, so a test JVM can exit after server.stop().
    server.executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
    server.start()
    return server
}

fun main(args: Array<String>) {
    val server = startStubServer(args.firstOrNull()?.toInt() ?: 8080)
    println("Stub server: http://127.0.0.1:${server.address.port}")
}
