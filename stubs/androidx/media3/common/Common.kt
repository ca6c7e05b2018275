// Plain stand-in of media3 (not served here) with only what VideoPlayerController calls.
package androidx.media3.common

import android.net.Uri
import androidx.media3.common.text.CueGroup

object C {
    const val TRACK_TYPE_AUDIO = 1
    const val TRACK_TYPE_VIDEO = 2
    const val TRACK_TYPE_TEXT = 3
    const val SELECTION_FLAG_DEFAULT = 1
}

object MimeTypes {
    const val TEXT_VTT = "text/vtt"
    const val TEXT_SSA = "text/x-ssa"
    const val TEXT_UNKNOWN = "text/x-unknown"
    const val APPLICATION_SUBRIP = "application/x-subrip"
    const val APPLICATION_TTML = "application/ttml+xml"
}

data class MediaItem(
    val uri: String? = null,
    val subtitleConfigurations: List<SubtitleConfiguration> = emptyList()
) {
    class Builder {
        private var item = MediaItem()
        fun setUri(uri: String?) = apply { item = item.copy(uri = uri) }
        fun setSubtitleConfigurations(configs: List<SubtitleConfiguration>) =
            apply { item = item.copy(subtitleConfigurations = configs) }
        fun build() = item
    }

    data class SubtitleConfiguration(
        val uri: Uri,
        val mimeType: String? = null,
        val label: String? = null,
        val selectionFlags: Int = 0
    ) {
        class Builder(uri: Uri) {
            private var config = SubtitleConfiguration(uri)
            fun setMimeType(mimeType: String?) = apply { config = config.copy(mimeType = mimeType) }
            fun setLabel(label: String?) = apply { config = config.copy(label = label) }
            fun setSelectionFlags(flags: Int) =
                apply { config = config.copy(selectionFlags = flags) }
            fun build() = config
        }
    }
}

/**
 * media3's constructor also takes a cause and an error code; this one takes only the message.
 */
class PlaybackException(message: String?) : Exception(message)

interface Player {
    interface Listener {
        fun onPlaybackStateChanged(playbackState: Int) {}
        fun onPlayerError(error: PlaybackException) {}
        fun onCues(cueGroup: CueGroup) {}
        fun onTracksChanged(tracks: Tracks) {}
    }

    companion object {
        const val STATE_BUFFERING = 2
        const val STATE_ENDED = 4
    }
}

class Format(val height: Int = -1, val label: String? = null)

/**
 * media3 derives a group's type from its formats' MIME type and compares groups by id and formats;
 * here the type is passed in and groups compare by identity.
 */
class TrackGroup(val type: Int, private vararg val formats: Format) {
    val length get() = formats.size
    fun getFormat(index: Int) = formats[index]
}

class TrackSelectionOverride(val mediaTrackGroup: TrackGroup, trackIndex: Int) {
    val trackIndices = listOf(trackIndex)
    val type get() = mediaTrackGroup.type
}

class Tracks(val groups: List<Group>) {
    class Group(val mediaTrackGroup: TrackGroup, private val selected: List<Int>) {
        val type get() = mediaTrackGroup.type
        val length get() = mediaTrackGroup.length
        fun getTrackFormat(index: Int) = mediaTrackGroup.getFormat(index)
        fun isTrackSelected(index: Int) = index in selected
    }
}

class TrackSelectionParameters(
    val overrides: Map<TrackGroup, TrackSelectionOverride> = emptyMap(),
    val disabledTrackTypes: Set<Int> = emptySet()
) {
    fun buildUpon() = Builder(this)

    class Builder(from: TrackSelectionParameters) {
        private val overrides = from.overrides.toMutableMap()
        private val disabledTypes = from.disabledTrackTypes.toMutableSet()

        // As in media3, one override per track type: a new one replaces the old.
        fun setOverrideForType(override: TrackSelectionOverride) = apply {
            clearOverridesOfType(override.type)
            overrides[override.mediaTrackGroup] = override
        }
        fun clearOverridesOfType(type: Int) =
            apply { overrides.values.removeAll { it.type == type } }
        fun setTrackTypeDisabled(type: Int, disabled: Boolean) =
            apply { if (disabled) disabledTypes += type else disabledTypes -= type }
        fun build() = TrackSelectionParameters(overrides.toMap(), disabledTypes.toSet())
    }
}
