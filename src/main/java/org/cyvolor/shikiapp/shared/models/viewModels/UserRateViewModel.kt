/*
 * Loads one user's anime or manga rates through Api and exposes them as StateFlows for the rates
 * screen. fetch turns every outcome into a RatesResponse; loadRates shows Loading first, while
 * reload keeps the current list and flips isRefreshing instead. The rates flow combines the
 * response with the search and sort state into a map keyed by watch status. increment, update and
 * delete go through send, which posts Started and Finished RateUiEvents on an unbounded channel
 * and patches the loaded list with the server's answer rather than reloading it.
 */
package org.cyvolor.shikiapp.shared.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.ktor.client.plugins.ResponseException
import io.ktor.http.HttpStatusCode
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.events.RateEvent
import org.cyvolor.shikiapp.shared.events.RateUiEvent
import org.cyvolor.shikiapp.shared.models.states.NewRate
import org.cyvolor.shikiapp.shared.models.states.UserRatesState
import org.cyvolor.shikiapp.shared.models.ui.UserRate
import org.cyvolor.shikiapp.shared.network.Api
import org.cyvolor.shikiapp.shared.network.response.RatesResponse
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.OrderRates
import org.cyvolor.shikiapp.shared.utils.enums.SortDirection
import org.cyvolor.shikiapp.shared.utils.enums.WatchStatus

/**
 * The rate lists of the signed-in user, or, when the route carries a userId, of that user
 * (read-only).
 */
class UserRateViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    /**
     * Null for the signed-in user's own tab; set when the route carries userId, which also makes
     * editable false.
     */
    private val userId: Long? = savedStateHandle["userId"]
    val editable = userId == null

    private val _response = MutableStateFlow<RatesResponse>(RatesResponse.Loading)
    val response = _response.asStateFlow()

    private val _ratesState = MutableStateFlow(UserRatesState())
    val ratesState = _ratesState.asStateFlow()

    /**
     * The start type is read once, so changing the setting later does not affect a model that
     * already exists.
     */
    private val _type = MutableStateFlow(preferences.userRatesStartTypeFlow.value)
    val type = _type.asStateFlow()

    private val _newRate = MutableStateFlow(NewRate())
    val newRate = _newRate.asStateFlow()

    /**
     * UNLIMITED keeps send from ever suspending on a slow collector; receiveAsFlow hands each
     * event to a single collector.
     */
    private val uiEvents = Channel<RateUiEvent>(Channel.UNLIMITED)
    val rateUiEvent = uiEvents.receiveAsFlow()

    /** The loaded rates that match the search, sorted, one list per status. */
    val rates = combine(_response, _ratesState) { response, state ->
        val comparator = state.order.comparator
        (response as? RatesResponse.Success)?.rates.orEmpty()
            .filter { it.title.contains(state.search, ignoreCase = true) }
            .sortedWith(if (state.direction == SortDirection.DESCENDING) comparator.reversed() else comparator)
            .groupBy { WatchStatus.valueOf(it.status.uppercase()) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    init {
        loadRates()
    }

    private suspend fun fetch(): RatesResponse {
        // The user's own list without a token returns Unlogged with no request; another user's
        // list is still fetched while signed out.
        if (editable && preferences.token == null) return RatesResponse.Unlogged
        return try {
            // With no userId the id comes from whoami; a null whoami result also ends in Unlogged.
            val id = userId ?: Api.whoami()?.first ?: return RatesResponse.Unlogged
            RatesResponse.Success(Api.rates(id, _type.value))
        } catch (e: CancellationException) {
            throw e
        } catch (e: ResponseException) {
            // Only a 403 becomes NoAccess; every other 4xx or 5xx, which expectSuccess turns into
            // a ResponseException, becomes Error.
            if (e.response.status == HttpStatusCode.Forbidden) RatesResponse.NoAccess else RatesResponse.Error
        } catch (e: Exception) {
            RatesResponse.Error
        }
    }

    fun loadRates() {
        viewModelScope.launch {
            _response.value = RatesResponse.Loading
            _response.value = fetch()
        }
    }

    fun reload() {
        viewModelScope.launch {
            // The old response stays visible while the new one loads; only the refresh flag shows
            // progress.
            _ratesState.update { it.copy(isRefreshing = true) }
            _response.value = fetch()
            _ratesState.update { it.copy(isRefreshing = false) }
        }
    }

    fun onSearchChange(search: String) = _ratesState.update { it.copy(search = search) }

    fun setLinkedType(type: LinkedType) {
        // Picking the type already shown does nothing, so no reload is started.
        if (_type.value == type) return
        _type.value = type
        loadRates()
    }

    fun setSortValue(order: OrderRates) = _ratesState.update { it.copy(order = order) }

    /** A chip picks its order; a click on the chip already picked flips the direction. */
    fun chipClick(order: OrderRates) = _ratesState.update {
        // With TITLE ascending, a click on TITLE gives TITLE descending; a click on another order
        // switches to it and keeps the current direction.
        if (it.order != order) it.copy(order = order)
        else it.copy(direction = if (it.direction == SortDirection.ASCENDING) SortDirection.DESCENDING else SortDirection.ASCENDING)
    }

    fun getRate(rate: UserRate) {
        // The status is uppercased to match WatchStatus names, so "watching" becomes WATCHING; a
        // status with no matching entry makes valueOf throw IllegalArgumentException.
        _newRate.value = NewRate(
            id = rate.id,
            status = WatchStatus.valueOf(rate.status.uppercase()),
            score = rate.score.toString(),
            episodes = rate.episodes.toString(),
            chapters = rate.chapters.toString(),
            rewatches = rate.rewatches.toString()
        )
        // Toggles rather than sets, so this opens the dialog only when it is closed.
        toggleDialog()
    }

    fun onEvent(event: RateEvent) = _newRate.update {
        when (event) {
            is RateEvent.StatusChanged -> it.copy(status = event.status)
            is RateEvent.ScoreChanged -> it.copy(score = event.score)
            is RateEvent.EpisodesChanged -> it.copy(episodes = event.episodes)
            is RateEvent.ChaptersChanged -> it.copy(chapters = event.chapters)
            is RateEvent.RewatchesChanged -> it.copy(rewatches = event.rewatches)
        }
    }

    fun toggleDialog() = _ratesState.update { it.copy(showDialog = !it.showDialog) }

    fun increment(id: Long) = send(id, editing = false) { Api.increment(id) }

    fun update() {
        val rate = _newRate.value
        // The rate is read before the dialog closes, and the request uses that copy.
        toggleDialog()
        send(rate.id, editing = true) {
            Api.update(rate.id, buildJsonObject {
                put("status", rate.status.name.lowercase())
                // A field that does not parse as Int, such as "" or "7.5", is left out of the
                // body, while status is always sent in lowercase.
                rate.score.toIntOrNull()?.let { put("score", it) }
                rate.episodes.toIntOrNull()?.let { put("episodes", it) }
                rate.chapters.toIntOrNull()?.let { put("chapters", it) }
                rate.rewatches.toIntOrNull()?.let { put("rewatches", it) }
            })
        }
    }

    fun delete() {
        val id = _newRate.value.id
        toggleDialog()
        send(id, editing = true) {
            Api.delete(id)
            // The null answer makes send drop this rate from the list.
            null
        }
    }

    /** Sends one change of a rate; the server's answer replaces the rate, a null answer drops it. */
    private fun send(id: Long, editing: Boolean, request: suspend () -> JsonObject?) {
        viewModelScope.launch {
            // Started goes out before the request so the row can show its progress at once.
            uiEvents.send(RateUiEvent.Started(id, editing))
            val message = try {
                val answer = request()
                // Only a Success list is patched; while Loading or after an error, the answer is
                // discarded. The rate with this id is merged with the answer, or removed by
                // mapNotNull when the answer is null.
                _response.update { response ->
                    if (response !is RatesResponse.Success) response
                    else RatesResponse.Success(response.rates.mapNotNull { if (it.id != id) it else answer?.let(it::merge) })
                }
                "Сохранено"
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                "Не удалось сохранить"
            }
            // Finished is sent on both the success and the failure path, so the id always leaves
            // the in-flight lists.
            uiEvents.send(RateUiEvent.Finished(id, message))
        }
    }
}
