/*
 * Wraps the site's HTTP API around one shared Ktor client, which App also hands to the image
 * loader. call adds the bearer token from preferences to each request and sends an optional JSON
 * body; json parses the reply into a JsonElement, and the private extension helpers read its
 * fields into UserRate, Content and ExternalLink. token does the OAuth code exchange with the
 * out-of-band redirect, so the user pastes the code by hand. The base URL, client id and secret
 * come from system properties when the object is first used.
 */
package org.cyvolor.shikiapp.shared.network

import io.ktor.client.HttpClient
import io.ktor.client.engine.java.Java
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.parameters
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.cyvolor.shikiapp.BuildConfig
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.models.ui.Content
import org.cyvolor.shikiapp.shared.models.ui.ExternalLink
import org.cyvolor.shikiapp.shared.models.ui.UserRate
import org.cyvolor.shikiapp.shared.utils.enums.Kind
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType

/** The site's API. The base URL is a setting (-Dshiki.baseUrl), so runs can use the stand-in. */
object Api {
    /**
     * A var, so a change applies to later calls; posters and URLs built earlier keep the old base.
     */
    var baseUrl: String = System.getProperty("shiki.baseUrl") ?: "https://shikimori.one"
    private val clientId = System.getProperty("shiki.clientId") ?: "shikiapp"
    private val clientSecret = System.getProperty("shiki.clientSecret") ?: ""
    /**
     * The out-of-band redirect makes the authorize page show the code instead of redirecting to
     * the app.
     */
    private const val REDIRECT_URI = "urn:ietf:wg:oauth:2.0:oob"

    // expectSuccess turns 4xx and 5xx answers into ResponseExceptions.
    val client = HttpClient(Java) {
        // UserRateViewModel.fetch relies on this to tell a 403 apart from other failures.
        expectSuccess = true
        defaultRequest { header(HttpHeaders.UserAgent, BuildConfig.USER_AGENT) }
    }

    private suspend fun call(method: HttpMethod, path: String, body: JsonObject? = null): HttpResponse =
        client.request(baseUrl + path) {
            this.method = method
            // The token is read on every call, so a login or logout takes effect on the next
            // request.
            preferences.token?.let { bearerAuth(it) }
            body?.let {
                contentType(ContentType.Application.Json)
                setBody(it.toString())
            }
        }

    private suspend fun json(method: HttpMethod, path: String, body: JsonObject? = null): JsonElement =
        Json.parseToJsonElement(call(method, path, body).bodyAsText())

    /**
     * A missing key or a JSON null gives "", and a number comes back as its text, so {"id": 5}
     * gives "5". A receiver that is not an object throws.
     */
    private fun JsonElement.string(key: String) = jsonObject[key]?.jsonPrimitive?.contentOrNull.orEmpty()

    /**
     * The kind name is matched case-insensitively, so "tv" finds Kind.TV; an unknown or missing
     * kind falls back to TV for anime and MANGA otherwise.
     */
    private fun JsonElement.kind(type: LinkedType) = Kind.entries.find { it.name.equals(string("kind"), true) }
        ?: if (type == LinkedType.ANIME) Kind.TV else Kind.MANGA

    /**
     * image.original is a site-relative path that gets baseUrl in front; a reply without "image"
     * throws NoSuchElementException.
     */
    private fun JsonElement.poster() = baseUrl + jsonObject.getValue("image").string("original")

    /**
     * A total of 12 gives "12"; 0, a negative number, null or a missing key gives "?".
     */
    private fun JsonElement.total(key: String) = jsonObject[key]?.jsonPrimitive?.intOrNull?.takeIf { it > 0 }?.toString() ?: "?"

    fun authorizeUrl() = "$baseUrl/oauth/authorize?client_id=$clientId&redirect_uri=$REDIRECT_URI&response_type=code"

    /** Exchanges the code shown by the authorize page for an access token. */
    suspend fun token(code: String): String = Json.parseToJsonElement(
        client.submitForm(baseUrl + "/oauth/token", parameters {
            append("grant_type", "authorization_code")
            append("client_id", clientId)
            append("client_secret", clientSecret)
            append("code", code)
            append("redirect_uri", REDIRECT_URI)
        }).bodyAsText()
    ).string("access_token")

    /** The signed-in user's id and nickname, or null when the token is missing or unknown. */
    suspend fun whoami(): Pair<Long, String>? = (json(HttpMethod.Get, "/api/users/whoami") as? JsonObject)
        ?.let { it.getValue("id").jsonPrimitive.long to it.string("nickname") }

    suspend fun rates(userId: Long, type: LinkedType): List<UserRate> {
        val name = if (type == LinkedType.ANIME) "anime" else "manga"
        // limit=5000 fetches the whole list in one request, for example /api/users/42/anime_rates;
        // each rate nests its title under the "anime" or "manga" key.
        return json(HttpMethod.Get, "/api/users/$userId/${name}_rates?limit=5000").jsonArray.map { rate ->
            val content = rate.jsonObject.getValue(name)
            UserRate(
                id = rate.string("id").toLong(),
                contentId = content.string("id").toLong(),
                title = content.string("russian").ifBlank { content.string("name") },
                poster = content.poster(),
                kindEnum = content.kind(type),
                status = rate.string("status"),
                episodes = rate.string("episodes").toInt(),
                chapters = rate.string("chapters").toInt(),
                fullEpisodes = content.total("episodes"),
                fullChapters = content.total("chapters"),
                rewatches = rate.string("rewatches").toInt(),
                score = rate.string("score").toInt()
            )
        }
    }

    /**
     * The server answers with the updated rate, which send merges into the list.
     */
    suspend fun increment(id: Long) = json(HttpMethod.Post, "/api/v2/user_rates/$id/increment").jsonObject

    suspend fun update(id: Long, rate: JsonObject) =
        json(HttpMethod.Patch, "/api/v2/user_rates/$id", buildJsonObject { put("user_rate", rate) }).jsonObject

    suspend fun delete(id: Long) {
        // The body is ignored; any reply that is not 4xx or 5xx counts as done.
        call(HttpMethod.Delete, "/api/v2/user_rates/$id")
    }

    suspend fun content(type: LinkedType, id: Long): Content {
        // This endpoint uses plural names, "animes" and "mangas", unlike the singular keys in the
        // rate lists.
        val content = json(HttpMethod.Get, "/api/${if (type == LinkedType.ANIME) "animes" else "mangas"}/$id")
        return Content(
            title = content.string("russian").ifBlank { content.string("name") },
            poster = content.poster(),
            kind = content.kind(type),
            url = baseUrl + content.string("url")
        )
    }

    /**
     * Only the anime endpoint exists here, which is why ContentScreen skips it for manga.
     */
    suspend fun links(id: Long) = json(HttpMethod.Get, "/api/animes/$id/external_links").jsonArray
        .map { ExternalLink(it.string("kind"), it.string("url")) }
}
