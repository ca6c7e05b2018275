/*
 * Tests the list and chip composables on their own, fed with data that a real UserRateViewModel
 * loads from the stub server after signIn. The list's callbacks append to got, incremented and
 * navigated, so a test can see which card action reached the caller and with which id. The chip
 * test instead reads the model's ratesState and waits for the model to re-sort.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.SavedStateHandle
import org.cyvolor.shikiapp.shared.ServerTest
import org.cyvolor.shikiapp.shared.models.states.DevicePadding
import org.cyvolor.shikiapp.shared.models.states.Packed
import org.cyvolor.shikiapp.shared.models.states.UserRateState
import org.cyvolor.shikiapp.shared.models.states.UserRatesState
import org.cyvolor.shikiapp.shared.models.ui.UserRate
import org.cyvolor.shikiapp.shared.models.viewModels.UserRateViewModel
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.OrderRates
import org.cyvolor.shikiapp.shared.utils.enums.SortDirection
import org.cyvolor.shikiapp.shared.utils.enums.WatchStatus
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Test

class UserRateVariantsTest : ServerTest() {
    private val got = mutableListOf<Long>()
    private val incremented = mutableListOf<Long>()
    private val navigated = mutableListOf<Screen>()

    /**
     * Signs in first so the model loads with a token, then waits up to 5000 ms for rates to hold
     * any status.
     */
    private fun model(): UserRateViewModel {
        signIn()
        val model = UserRateViewModel(SavedStateHandle())
        rule.waitUntil(5000) { model.rates.value.isNotEmpty() }
        return model
    }

    private fun top(title: String) = rule.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.top

    /**
     * Watching titles in the model's current order; getValue throws if that status is absent.
     */
    private fun titles(model: UserRateViewModel) = model.rates.value.getValue(WatchStatus.WATCHING).map(UserRate::title)

    @Test
    fun gridShowsThreeMinusRemColumnsAndPassesCardActions() {
        val rates = model().rates.value.values.flatten()
        rule.setContent {
            UserRateList(
                Modifier.fillMaxSize(), rates, LinkedType.ANIME, UserRatesState(packed = Packed(DevicePadding(rem = 1))),
                editable = true, rateState = UserRateState(), getRate = { got += it.id }, increment = { incremented += it },
                onNavigate = { navigated += it }
            )
        }
        assertEquals(top(rates[0].title), top(rates[1].title))
        assert(top(rates[2].title) > top(rates[1].title))
        val watching = rates.first { it.status == "watching" }
        // Click, long click and + on one watching card: navigation gets its contentId, while
        // getRate and increment each get its rate id once.
        rule.onNodeWithText(watching.title).performClick()
        rule.onNodeWithText(watching.title).performTouchInput { longClick() }
        rule.onAllNodes(plus)[0].performClick()
        assertEquals(listOf(Screen.Anime(watching.contentId)), navigated)
        assertEquals(listOf(watching.id), got)
        assertEquals(listOf(watching.id), incremented)
    }

    @Test
    fun columnRowsAreEditableOnlyWhileNoEditCardIsOpen() {
        val rates = model().rates.value.getValue(WatchStatus.WATCHING)
        // Reading value inside setContent makes the list recompose when the test swaps the set of
        // ids.
        val showEditCard = mutableStateOf(emptySet<Long>())
        rule.setContent {
            UserRateList(
                Modifier.fillMaxSize(), rates, LinkedType.ANIME, UserRatesState(), showEditCard.value, UserRateState(),
                getRate = { got += it.id }, increment = {}, onNavigate = {}
            )
        }
        rule.onNodeWithText(rates[0].title).performTouchInput { longClick() }
        showEditCard.value = setOf(rates[1].id)
        // With an id in the set, this long click no longer reaches getRate, so got keeps only the
        // first call.
        rule.onNodeWithText(rates[0].title).performTouchInput { longClick() }
        assertEquals(listOf(rates[0].id), got)
    }

    @Test
    fun chipsAreLabelledByTypeAndAClickOnThePickedOneFlipsTheOrder() {
        val model = model()
        val before = titles(model)
        rule.setContent {
            // The type is fixed to manga, so the progress chip reads По главам, not the По
            // эпизодам seen for anime.
            UserRatesChipList(ratesStateDelegate = model.ratesState.collectAsState(), typeDelegate = mutableStateOf(LinkedType.MANGA), model = model)
        }
        rule.onNodeWithText("По главам").performClick()
        assertEquals(OrderRates.PROGRESS, model.ratesState.value.order)
        rule.onNodeWithText("По названию").performClick()
        // The second click on the chip already picked flips the direction; the titles must then
        // come back as the earlier order reversed.
        rule.onNodeWithText("По названию").performClick()
        assertEquals(SortDirection.DESCENDING, model.ratesState.value.direction)
        rule.waitUntil { titles(model) == before.reversed() }
    }
}
