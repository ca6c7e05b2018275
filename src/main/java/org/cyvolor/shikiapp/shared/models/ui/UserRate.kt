package org.cyvolor.shikiapp.shared.models.ui

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import org.cyvolor.shikiapp.shared.utils.enums.Kind

data class UserRate(
    val id: Long,
    val contentId: Long,
    val title: String,
    val poster: String,
    val kindEnum: Kind,
    // The server's status string, e.g. "watching".
    val status: String,
    val episodes: Int,
    val chapters: Int,
    // "?" when the server does not know the total yet.
    val fullEpisodes: String,
    val fullChapters: String,
    val rewatches: Int,
    val score: Int
) {
    val kindString get() = kindEnum.title
    val rewatchExists get() = rewatches > 0
    val scoreString get() = score.toString()

    /** The same rate with the values of the server's answer to a change. */
    fun merge(json: JsonObject) = copy(
        status = json.getValue("status").jsonPrimitive.content,
        score = json.getValue("score").jsonPrimitive.int,
        episodes = json.getValue("episodes").jsonPrimitive.int,
        chapters = json.getValue("chapters").jsonPrimitive.int,
        rewatches = json.getValue("rewatches").jsonPrimitive.int
    )
}

data class ExternalLink(val kind: String, val url: String)

/** A title's page: its name, poster, kind and path on the site. */
data class Content(val title: String, val poster: String, val kind: Kind, val url: String)
