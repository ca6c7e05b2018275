/*
 * Holds the UI state of the rates screen: UserRatesState carries search, sort, refresh and dialog
 * flags, NewRate carries the edit dialog's text fields, and UserRateState tracks which rates have
 * a request in flight. UserRateState is fed RateUiEvents and keeps its ids in two snapshot lists,
 * so composables that call isIncrementing or isEditing recompose when a request starts or ends.
 * BaseDialogState names the sheets a title's page can show.
 */
package org.cyvolor.shikiapp.shared.models.states

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import org.cyvolor.shikiapp.shared.events.RateUiEvent
import org.cyvolor.shikiapp.shared.utils.ToastState
import org.cyvolor.shikiapp.shared.utils.enums.OrderRates
import org.cyvolor.shikiapp.shared.utils.enums.SortDirection
import org.cyvolor.shikiapp.shared.utils.enums.WatchStatus

data class UserRatesState(
    val search: String = "",
    val isRefreshing: Boolean = false,
    val order: OrderRates = OrderRates.TITLE,
    val direction: SortDirection = SortDirection.ASCENDING,
    val showDialog: Boolean = false,
    val packed: Packed = Packed()
)

/** Layout of the packed grid: devicePadding.rem is 0..2 and the grid shows 3 - rem columns. */
data class Packed(val devicePadding: DevicePadding = DevicePadding())

data class DevicePadding(val rem: Int = 0)

/** The rate being edited in the dialog. */
data class NewRate(
    val id: Long = 0,
    val status: WatchStatus = WatchStatus.PLANNED,
    val score: String = "",
    val episodes: String = "",
    val chapters: String = "",
    val rewatches: String = ""
)

/** Which rates have a change on its way to the server. */
class UserRateState {
    /**
     * remove drops only one occurrence, so each Started for an id needs its own Finished before
     * the id leaves the list.
     */
    private val incrementing = mutableStateListOf<Long>()
    private val editing = mutableStateListOf<Long>()

    fun isIncrementing(id: Long) = id in incrementing

    fun isEditing(id: Long) = id in editing

    suspend fun onUiEvent(event: RateUiEvent, toast: ToastState) {
        when (event) {
            is RateUiEvent.Started -> (if (event.editing) editing else incrementing).add(event.id)
            is RateUiEvent.Finished -> {
                // Finished does not say which kind of change it ends, so the id is cleared from
                // both lists.
                incrementing.remove(event.id)
                editing.remove(event.id)
                toast.show(event.message)
            }
        }
    }
}

@Composable
fun rememberRateState() = remember { UserRateState() }

sealed interface BaseDialogState {
    sealed interface Media : BaseDialogState {
        data object Sheet : Media
        data object Links : Media
    }
}
