/*
 * Drives the whole app's rates screen against the stub server. Most tests sign in, compose the app
 * and wait for Небесный сад as proof that the first list loaded. They then use the tabs, the type
 * toggle, the chips, search, pull to refresh, the + button and the long-press dialog. The last
 * tests break the address and open other routes through nav.navigate.
 */
package org.cyvolor.shikiapp.shared

import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.runBlocking
import org.cyvolor.shikiapp.shared.network.Api
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UserRatesTest : ServerTest() {
    /**
     * Position in root coordinates of the single node showing exactly this title;
     * fetchSemanticsNode fails when no node or several nodes match.
     */
    private fun left(title: String) = rule.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.left

    private fun top(title: String) = rule.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.top

    private fun signedInApp(modifier: Modifier = Modifier) {
        signIn()
        app(modifier)
        waitText("Небесный сад")
    }

    @Test
    fun signedOutShowsLoginThatLeadsToProfile() {
        app()
        rule.onNodeWithText("Войдите, чтобы изменять списки").assertIsDisplayed()
        rule.onNodeWithText("Войти").performClick()
        rule.onNodeWithText("Код авторизации").assertIsDisplayed()
    }

    @Test
    fun signedInShowsTheStartStatusPageWithCountsAndProgress() {
        signedInApp()
        rule.onNodeWithText("Смотрю (2)").assertIsDisplayed()
        rule.onNodeWithText("Бесконечная дорога").assertIsDisplayed()
        rule.onNodeWithText("7 / ?").assertIsDisplayed()
        rule.onNodeWithText("3 / 12").assertIsDisplayed()
    }

    @Test
    fun typeToggleLoadsMangaAndReturnsToTheStartPage() {
        signedInApp()
        rule.onNodeWithText("Просмотрено (1)").performClick()
        waitText("Лунное письмо")
        // Takes the second toggleable node on screen; after it, the manga lists open on their
        // start status, Читаю, not on the Просмотрено tab picked before.
        rule.onAllNodes(isToggleable())[1].performClick()
        waitText("Соляная башня")
        rule.onNodeWithText("Читаю (1)").assertIsDisplayed()
    }

    @Test
    fun searchFiltersAndChipsSort() {
        // Low enough that the row of cards scrolls.
        signedInApp(Modifier.height(420.dp))
        // Top of the card before scrolling; the swipe must lift it, and a new query must bring it
        // back to exactly this value.
        val top = top("Небесный сад")
        rule.onNodeWithText("Небесный сад").performTouchInput { swipeUp() }
        assertTrue(top("Небесный сад") < top)
        // Default order puts Бесконечная дорога left of Небесный сад; the По эпизодам chip flips
        // them, and waitForIdle lets the re-sorted row compose before bounds are read.
        assertTrue(left("Бесконечная дорога") < left("Небесный сад"))
        rule.onNodeWithText("По эпизодам").performClick()
        rule.waitForIdle()
        assertTrue(left("Небесный сад") < left("Бесконечная дорога"))
        // onNode fails unless exactly one node takes text input, so the search field must be the
        // only such node; typing сад must then leave only Небесный сад.
        rule.onNode(hasSetTextAction()).performTextInput("сад")
        rule.waitUntil { rule.onAllNodesWithText("Бесконечная дорога").fetchSemanticsNodes().isEmpty() }
        // A new query takes the page back to its top.
        rule.waitUntil { top("Небесный сад") == top }
        rule.onNodeWithText("Небесный сад").assertIsDisplayed()
    }

    @Test
    fun pullToRefreshLoadsAgain() {
        signedInApp()
        // Raises progress on the server only, so 4 / 12 can replace 3 / 12 only after the pull
        // reloads.
        runBlocking { Api.increment(101) }
        rule.onNodeWithText("Небесный сад").performTouchInput { swipeDown() }
        waitText("4 / 12")
    }

    @Test
    fun plusIncrementsOnTheServerAndTellsTheOutcome() {
        signedInApp()
        // Index 1 is the second unlabelled button; the wait for 4 / 12 shows that it belongs to
        // the card that read 3 / 12.
        rule.onAllNodes(plus)[1].performClick()
        waitText("4 / 12")
        waitText("Сохранено")
    }

    @Test
    fun editDialogSavesDeletesAndDismisses() {
        signedInApp()
        rule.onNodeWithText("Небесный сад").performTouchInput { longClick() }
        rule.onNodeWithText("Отмена").performClick()
        rule.waitUntil { rule.onAllNodesWithText("Сохранить").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Небесный сад").performTouchInput { longClick() }
        // Moving Небесный сад to Просмотрено raises that tab's count from 1 to 2.
        rule.onNodeWithText("Просмотрено").performClick()
        rule.onNodeWithText("Сохранить").performClick()
        waitText("Просмотрено (2)")
        rule.onNodeWithText("Бесконечная дорога").performTouchInput { longClick() }
        rule.onNodeWithText("Удалить").performClick()
        rule.waitUntil(5000) { rule.onAllNodesWithText("Бесконечная дорога").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Смотрю").assertIsDisplayed()
    }

    @Test
    fun closedListsAndFailedLoads() {
        signIn()
        // Requests fail against this address, so the first load ends in the error state, with no
        // node reading Назад.
        Api.baseUrl = "http://127.0.0.1:1"
        val nav = app()
        waitText("Не удалось загрузить")
        assertTrue(rule.onAllNodesWithText("Назад").fetchSemanticsNodes().isEmpty())
        Api.baseUrl = "http://127.0.0.1:${server.address.port}"
        rule.onNodeWithText("Повторить").performClick()
        waitText("Небесный сад")
        rule.runOnIdle { nav.navigate("rates/2") }
        waitText("Профиль закрыт")
    }

    @Test
    fun anotherUsersListsAreReadOnlyWithBack() {
        // Without signing in, route rates/1 still loads its lists; with no + and no toggle they
        // are read-only, and Back leads to the signed-out start page.
        val nav = app()
        rule.runOnIdle { nav.navigate("rates/1") }
        waitText("Небесный сад")
        assertEquals(0, rule.onAllNodes(plus).fetchSemanticsNodes().size)
        assertEquals(0, rule.onAllNodes(isToggleable()).fetchSemanticsNodes().size)
        rule.onNodeWithContentDescription("Назад").performClick()
        waitText("Войдите, чтобы изменять списки")
    }
}
