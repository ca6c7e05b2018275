/*
 * Compose-observable state of a video player: a playlist of entries, the index of the current one,
 * playback flags and track details, all of which recompose their readers when changed. url,
 * headers and subtitles are derived from the current entry, so setting entries or currentIndex
 * switches all three at once. playNext either advances the index or stops and reports through
 * eventListener that the list is done.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.cyvolor.shikiapp.shared.events.PlayerEvent

class VideoPlayerState {
    /**
     * A subtitle file's location and the name shown for it.
     */
    data class Subtitle(val url: String, val name: String)

    /**
     * One playable item: the video URL, extra request headers and its subtitle files, the last two
     * empty unless given.
     */
    data class Entry(
        val url: String,
        val headers: Map<String, String> = emptyMap(),
        val subtitles: List<Subtitle> = emptyList()
    )

    /**
     * Does nothing until a listener is assigned, so events sent earlier are lost.
     */
    var eventListener: (PlayerEvent) -> Unit by mutableStateOf({})
    var entries: List<Entry> by mutableStateOf(emptyList())
    var currentIndex by mutableIntStateOf(0)

    /**
     * getOrNull makes an empty list or an index past the end give no entry; url is then null and
     * headers and subtitles are empty.
     */
    private val currentEntry get() = entries.getOrNull(currentIndex)
    val url: String? get() = currentEntry?.url
    val headers: Map<String, String> get() = currentEntry?.headers.orEmpty()
    val subtitles: List<Subtitle> get() = currentEntry?.subtitles.orEmpty()

    var isPlaying by mutableStateOf(false)
    var loading by mutableStateOf(false)
    var videoEnded by mutableStateOf(false)
    var currentCues: List<CharSequence> by mutableStateOf(emptyList())
    var qualityList: List<Int> by mutableStateOf(emptyList())
    var currentQuality: Int? by mutableStateOf(null)
    var tracksRevision by mutableIntStateOf(0)
    var selectedSubtitlesTrack: String? by mutableStateOf(null)

    fun playNext() {
        // With 3 entries at index 2, 3 < 3 fails, so playback stops, NothingLeftToPlay is sent and
        // the index stays at 2.
        if (currentIndex + 1 < entries.size) {
            currentIndex++
        } else {
            isPlaying = false
            eventListener(PlayerEvent.NothingLeftToPlay)
        }
    }
}
