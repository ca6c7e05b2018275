// Plain stand-in of media3 (not served here) with only what VideoPlayerController calls.
// The report* methods stand for the renderer side.
package androidx.media3.exoplayer

import android.content.Context
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.source.MediaSource

class ExoPlayer private constructor() : Player {
    class Builder(context: Context) {
        fun build() = ExoPlayer()
    }

    private val listeners = mutableListOf<Player.Listener>()
    var mediaSource: MediaSource? = null
        private set
    var currentTracks = Tracks(emptyList())
        private set
    var playWhenReady = false
    var trackSelectionParameters = TrackSelectionParameters()

    fun addListener(listener: Player.Listener) { listeners += listener }
    fun setMediaSource(source: MediaSource) { mediaSource = source }

    /**
     * Here prepare loads nothing and only reports buffering to listeners; media3 goes on to load
     * the set source.
     */
    fun prepare() = reportPlaybackState(Player.STATE_BUFFERING)

    fun reportPlaybackState(state: Int) = listeners.forEach { it.onPlaybackStateChanged(state) }

    // Only tracks picked by an override count as selected.
    fun reportTracks(vararg groups: TrackGroup) {
        val overrides = trackSelectionParameters.overrides
        currentTracks = Tracks(
            groups.map { Tracks.Group(it, overrides[it]?.trackIndices.orEmpty()) }
        )
        listeners.forEach { it.onTracksChanged(currentTracks) }
    }

    fun reportCues(vararg texts: CharSequence?) {
        val group = CueGroup(texts.map { Cue(it) })
        listeners.forEach { it.onCues(group) }
    }

    fun reportError(error: PlaybackException) = listeners.forEach { it.onPlayerError(error) }
}
