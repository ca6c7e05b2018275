package org.cyvolor.shikiapp.shared.events

/** What a VideoPlayerState tells its owner. */
sealed interface PlayerEvent {
    /** The last entry is done (ended or failed) and nothing is left to play. */
    data object NothingLeftToPlay : PlayerEvent
}
