/*
 * Exercises VideoPlayerController on the player it builds. Tests set state fields directly, call
 * loadVideo or a set* method, and read the media source or track selection parameters left on the
 * player. Other tests call the player's report* methods and read what the controller wrote back
 * into VideoPlayerState.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import android.net.Uri
import androidx.media3.common.*
import androidx.media3.common.MediaItem.SubtitleConfiguration
import org.cyvolor.shikiapp.shared.events.PlayerEvent
import org.cyvolor.shikiapp.shared.utils.ui.VideoPlayerState.Entry
import org.cyvolor.shikiapp.shared.utils.ui.VideoPlayerState.Subtitle
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoPlayerControllerTest {
    private val state = VideoPlayerState()
    private val controller = VideoPlayerController(RuntimeEnvironment.getApplication(), state)
    private val player = controller.exoPlayer
    /**
     * A getter, because each selection change puts a new parameters object on the player.
     */
    private val params get() = player.trackSelectionParameters

    private fun video(vararg heights: Int) =
        TrackGroup(C.TRACK_TYPE_VIDEO, *heights.map { Format(height = it) }.toTypedArray())

    private fun group(type: Int, label: String? = null) = TrackGroup(type, Format(label = label))

    private fun sub(url: String, mime: String, name: String) =
        SubtitleConfiguration(Uri.parse(url), mime, name, C.SELECTION_FLAG_DEFAULT)

    @Test
    fun loadVideoUsesTheCurrentEntry() {
        val headers = mapOf("User-Agent" to "UA", "Referer" to "r")
        // Suffixes map to MIME types: .vtt to VTT, .ass to SSA even with a query string, and an
        // unknown suffix to TEXT_UNKNOWN.
        val subs = listOf(Subtitle("en.vtt", "En"), Subtitle("ru.ass?v=1", "Ru"),
            Subtitle("a.b", "X"))
        state.entries = listOf(Entry("1.mp4", headers, subs), Entry("2.mp4"))
        controller.loadVideo()

        val source = player.mediaSource!!
        assertEquals("1.mp4", source.mediaItem.uri)
        val expected = listOf(sub("en.vtt", MimeTypes.TEXT_VTT, "En"),
            sub("ru.ass?v=1", MimeTypes.TEXT_SSA, "Ru"), sub("a.b", MimeTypes.TEXT_UNKNOWN, "X"))
        assertEquals(expected, source.mediaItem.subtitleConfigurations)
        val http = source.dataSourceFactory!!
        // User-Agent is lifted into the factory's user agent, and the whole header map, that key
        // included, becomes the default request properties.
        assertEquals("UA", http.userAgent)
        assertEquals(headers, http.defaultRequestProperties)
        assertTrue(http.allowCrossProtocolRedirects)
        assertFalse(player.playWhenReady)

        state.currentIndex = 1
        state.isPlaying = true
        controller.loadVideo()
        // The second entry has no headers, so the user agent is empty, not null, and isPlaying now
        // carries into playWhenReady.
        assertEquals("", player.mediaSource!!.dataSourceFactory!!.userAgent)
        assertTrue(player.playWhenReady)
    }

    @Test
    fun tracksFillQualitiesOfAdaptiveStreams() {
        // Only adaptive suffixes fill the qualities, with case ignored: a.M3U8 and c.mpd do, b.mp4
        // does not.
        state.entries = listOf(Entry("a.M3U8"), Entry("b.mp4"), Entry("c.mpd"))
        val hls = video(720, 1080, 0, 720)
        player.reportTracks(hls)
        // Zero is dropped, duplicates are merged and the rest are sorted high to low: 720, 1080,
        // 0, 720 gives 1080, 720.
        assertEquals(listOf(1080, 720), state.qualityList)

        controller.setQuality(1080)
        player.reportTracks(hls)
        assertEquals(1080, state.currentQuality)

        state.currentIndex = 1
        player.reportTracks(video(480))
        assertEquals(listOf(1080, 720), state.qualityList)
        assertEquals(1080, state.currentQuality)

        state.currentIndex = 2
        player.reportTracks(video(360))
        assertEquals(listOf(360), state.qualityList)
        // One revision per tracks report: four calls to reportTracks give 4.
        assertEquals(4, state.tracksRevision)
    }

    @Test
    fun selectionsSetOverrides() {
        val video = video(480, 720)
        val audio = group(C.TRACK_TYPE_AUDIO)
        val ru = group(C.TRACK_TYPE_TEXT, "Ru")
        // Audio index 1 lands on the second audio group, track 0, so the first, equal-looking
        // audio group gets no override.
        player.reportTracks(video, group(C.TRACK_TYPE_AUDIO), audio, group(C.TRACK_TYPE_TEXT), ru)
        fun overrides() = params.overrides.mapValues { it.value.trackIndices }

        controller.setQuality(720)
        controller.setAudioTrack(1)
        state.selectedSubtitlesTrack = "Ru"
        controller.setSubtitleTrack()
        assertEquals(mapOf(video to listOf(1), audio to listOf(0), ru to listOf(0)), overrides())

        // Picks that match nothing keep the video and audio overrides; the unmatched label removes
        // only the text override, leaving text enabled.
        controller.setQuality(1440)
        controller.setAudioTrack(2)
        state.selectedSubtitlesTrack = "Fr"
        controller.setSubtitleTrack()
        assertEquals(mapOf(video to listOf(1), audio to listOf(0)), overrides())
        assertEquals(emptySet<Int>(), params.disabledTrackTypes)

        state.selectedSubtitlesTrack = null
        controller.setSubtitleTrack()
        assertEquals(setOf(C.TRACK_TYPE_TEXT), params.disabledTrackTypes)
    }

    @Test
    fun reportsReachTheState() {
        val events = mutableListOf<PlayerEvent>()
        state.eventListener = { events += it }
        state.entries = listOf(Entry("1.mp4"), Entry("2.mp4"))
        state.isPlaying = true
        controller.loadVideo()
        assertTrue(state.loading)

        // The first error, with an entry left, clears loading and moves to index 1 without sending
        // any event.
        player.reportError(PlaybackException(null))
        assertFalse(state.loading)
        assertEquals(1, state.currentIndex)

        player.reportCues("Hi", null, "there")
        assertEquals(listOf<CharSequence>("Hi", "there"), state.currentCues)

        player.reportPlaybackState(Player.STATE_ENDED)
        assertTrue(state.videoEnded)
        assertFalse(state.isPlaying)

        assertEquals(emptyList<PlayerEvent>(), events)
        // On the last entry an error has nowhere to go, so NothingLeftToPlay is sent.
        player.reportError(PlaybackException(null))
        assertEquals(listOf(PlayerEvent.NothingLeftToPlay), events)
    }
}
