package org.cyvolor.shikiapp.shared.events

import org.cyvolor.shikiapp.shared.models.states.BaseDialogState
import org.cyvolor.shikiapp.shared.utils.enums.WatchStatus

sealed interface ContentDetailEvent {
    /** Shows the given dialog of a title's page in place of the open one; null closes it. */
    data class ToggleDialog(val dialog: BaseDialogState?) : ContentDetailEvent
    data object OpenLink : ContentDetailEvent
}

/** Changes made in the rate edit dialog; numbers stay text while they are typed. */
sealed interface RateEvent {
    data class StatusChanged(val status: WatchStatus) : RateEvent
    data class ScoreChanged(val score: String) : RateEvent
    data class EpisodesChanged(val episodes: String) : RateEvent
    data class ChaptersChanged(val chapters: String) : RateEvent
    data class RewatchesChanged(val rewatches: String) : RateEvent
}

/** What the rates model tells the screen about a change it sends to the server. */
sealed interface RateUiEvent {
    data class Started(val id: Long, val editing: Boolean) : RateUiEvent
    data class Finished(val id: Long, val message: String) : RateUiEvent
}
