/*
 * Wraps a single ExoPlayer and keeps it in step with a shared VideoPlayerState. The controller
 * reads that state to build the media source, with HTTP headers and side-loaded subtitles, and to
 * apply the quality, audio and subtitle choices. Player events flow back the other way through an
 * inner listener, which writes loading, end, cue, quality and revision fields into the same state.
 * Call loadVideo after the url is set; the track setters only act on tracks the player already
 * reports.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource

@OptIn(UnstableApi::class)
class VideoPlayerController(
    private val context: Context,
    private val state: VideoPlayerState
) {
    /**
     * Built once per controller on the application context, with the listener attached before any
     * media is loaded, so no early events are missed.
     */
    val exoPlayer: ExoPlayer = ExoPlayer.Builder(context.applicationContext)
        .build()
        .apply { addListener(PlayerEventListener()) }

    private inner class PlayerEventListener : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // Loading is true only while buffering; any other state clears it.
            state.loading = playbackState == Player.STATE_BUFFERING
            if (playbackState == Player.STATE_ENDED) {
                state.videoEnded = true
                state.isPlaying = false
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // A playback error clears loading and hands control to state.playNext instead of
            // retrying.
            state.loading = false
            state.playNext()
        }

        override fun onCues(cueGroup: CueGroup) {
            // Cues without text, such as bitmap cues, are dropped.
            state.currentCues = cueGroup.cues.mapNotNull { it.text }
        }

        override fun onTracksChanged(tracks: Tracks) {
            // Quality list is only built for adaptive streams (HLS / DASH)
            val isAdaptive = state.url?.let { url ->
                url.contains(".m3u8", true) || url.contains(".mpd", true)
            } == true
            if(isAdaptive){
                // Video heights across all video groups, for example 720, 1080, 720 and 0, become
                // [1080, 720].
                val qualities = tracks.groups
                    .filter { it.type == C.TRACK_TYPE_VIDEO }
                    .flatMap { group ->
                        (0 until group.length).map { idx ->
                            group.getTrackFormat(idx).height
                        }
                    }
                    .filter { it > 0 }
                    .distinct()
                    .sortedDescending()
                // An empty result keeps the previous list rather than clearing it.
                if(qualities.isNotEmpty()){
                    state.qualityList = qualities
                }
            }

            // The height of the first selected track in the first video group that has one; null
            // when nothing is selected.
            val selectedQuality = tracks.groups.filter { it.type == C.TRACK_TYPE_VIDEO }
                .firstNotNullOfOrNull { group ->
                    (0 until group.length).firstOrNull { idx -> group.isTrackSelected(idx) }
                        ?.let { idx -> group.getTrackFormat(idx).height }
                }

            if(selectedQuality != null){
                if(state.currentQuality != selectedQuality){
                    state.currentQuality = selectedQuality
                }
            }
            // Bumped on every track change, even when no other field changed, so observers can
            // react to each update.
            state.tracksRevision++
        }
    }

    internal fun loadVideo() {
        // Does nothing until a url is present.
        val videoUrl = state.url ?: return
        // The User-Agent header falls back to an empty string, and all headers are sent with each
        // request.
        val httpFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(state.headers.getOrDefault("User-Agent", ""))
            .setDefaultRequestProperties(state.headers)
            .setAllowCrossProtocolRedirects(true)

        val subs = state.subtitles.map { sub ->
            val mime = when (MimeTypeMap.getFileExtensionFromUrl(sub.url)) {
                "vtt" -> MimeTypes.TEXT_VTT
                "srt" -> MimeTypes.APPLICATION_SUBRIP
                "ssa" -> MimeTypes.TEXT_SSA
                "ass" -> MimeTypes.TEXT_SSA
                "ttml" -> MimeTypes.APPLICATION_TTML
                "xml" -> MimeTypes.APPLICATION_TTML
                else -> MimeTypes.TEXT_UNKNOWN
            }
            MediaItem.SubtitleConfiguration.Builder(Uri.parse(sub.url))
                .setMimeType(mime)
                .setLabel(sub.name)
                .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                .build()
        }

        val mediaItem = MediaItem.Builder()
            .setUri(videoUrl)
            .setSubtitleConfigurations(subs)
            .build()

        val mediaSource: MediaSource = DefaultMediaSourceFactory(context)
            .setDataSourceFactory(httpFactory)
            .createMediaSource(mediaItem)

        // The source must be set before prepare; playback then starts only if the state says it is
        // playing.
        exoPlayer.setMediaSource(mediaSource)
        exoPlayer.prepare()
        exoPlayer.playWhenReady = state.isPlaying
    }

    internal fun setQuality(quality: Int) {
        // Picks the first video track whose height equals quality exactly; with no match the
        // selection is left unchanged.
        val override = exoPlayer.currentTracks.groups
            .asSequence()
            .filter { it.type == C.TRACK_TYPE_VIDEO }
            .firstNotNullOfOrNull { group ->
                (0 until group.length)
                    .firstOrNull { idx -> group.getTrackFormat(idx).height == quality }
                    ?.let { idx -> TrackSelectionOverride(group.mediaTrackGroup, idx) }
            }

        override?.let {
            exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
                .buildUpon()
                .setOverrideForType(it)
                .build()
        }
    }

    internal fun setAudioTrack(audioTrackIndex: Int) {
        val audioTracks = exoPlayer.currentTracks.groups
            .asSequence()
            .filter { it.type == C.TRACK_TYPE_AUDIO }

        // The index counts audio groups only; out of range gives null, and nothing changes.
        val trackGroup = audioTracks.elementAtOrNull(audioTrackIndex)

        trackGroup?.let {
            exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
                .buildUpon()
                .setOverrideForType(
                    TrackSelectionOverride(it.mediaTrackGroup, 0)
                )
                .build()
        }
    }

    internal fun setSubtitleTrack() {
        // Earlier text overrides are cleared, and text is disabled entirely when no subtitle label
        // is selected.
        val builder = exoPlayer.trackSelectionParameters
            .buildUpon()
            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
            .setTrackTypeDisabled(
                C.TRACK_TYPE_TEXT,
                state.selectedSubtitlesTrack == null
            )

        state.selectedSubtitlesTrack?.let { label ->
            val trackGroup = exoPlayer.currentTracks.groups
                .firstOrNull { group ->
                    group.type == C.TRACK_TYPE_TEXT && group.getTrackFormat(0).label == label
                }

            trackGroup?.let {
                builder.setOverrideForType(
                    TrackSelectionOverride(it.mediaTrackGroup, 0)
                )
            }
        }

        // All text changes are applied together in a single parameters update.
        exoPlayer.trackSelectionParameters = builder.build()
    }
}
