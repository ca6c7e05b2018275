/*
 * UI tests that run the whole app on ServerTest's setup. The first signs in by entering a code,
 * checks that the token is stored and that signing out removes it. The second opens a title page
 * and uses its sheet to copy the page link, open it and follow an external link, then dismisses
 * the sheet. Both wait for text before acting, because content loads asynchronously; opened
 * collects the URLs the app asks to open.
 */
package org.cyvolor.shikiapp.shared

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import java.awt.datatransfer.DataFlavor
import java.awt.Toolkit
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.network.Api
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class AppTest : ServerTest() {
    @Test
    fun signInWithTheCodeShowsTheListsAndSignOutForgetsTheToken() {
        app()
        // Taps "Профиль", then "Войти", to reach the code prompt.
        rule.onNodeWithText("Профиль").performClick()
        rule.onNodeWithText("Войти").performClick()
        // The code is made from the one URL opened so far, and single throws if there is none or
        // more than one, so the login step must open exactly one.
        rule.onNode(hasSetTextAction()).performTextInput(code(opened.single()))
        rule.onNodeWithText("Подтвердить").performClick()
        waitText("Небесный сад")
        // The token lives in the preferences node, so its presence shows that the login was
        // stored.
        assertNotNull(preferences.token)
        rule.onNodeWithText("Профиль").performClick()
        waitText("demo")
        rule.onNodeWithText("Выйти").performClick()
        // Sign-out must remove the token itself, not just leave the screen.
        assertNull(preferences.token)
        rule.onNodeWithText("Код авторизации").assertIsDisplayed()
    }

    @OptIn(ExperimentalComposeUiApi::class)
    @Test
    fun titlePageSheetCopiesOpensAndShowsLinks() {
        // Signing in before app() makes the app start signed in, so the rates list loads without
        // going through the login screen.
        signIn()
        app()
        waitText("Небесный сад")
        rule.onNodeWithText("Небесный сад").performClick()
        waitText("TV Сериал")
        val url = "${Api.baseUrl}/animes/1"
        rule.onNodeWithContentDescription("Ещё").performClick()
        rule.onNodeWithText("Скопировать ссылку").performClick()
        // The copy runs in a coroutine, so the system clipboard is polled; runCatching turns a
        // throwing getData, such as when the clipboard is busy or holds no string, into null so
        // polling continues.
        rule.waitUntil { runCatching { Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor) }.getOrNull() == url }
        rule.onNodeWithText("Открыть в приложении").performClick()
        // Copying must not have opened anything, so the list holds only the page URL.
        assertEquals(listOf(url), opened)
        rule.onNodeWithText("Ссылки").performClick()
        rule.onNodeWithText("https://example.org/twitter/1").performClick()
        assertEquals("https://example.org/twitter/1", opened.last())
        // A tap on the scrim above the sheet dismisses it.
        rule.onAllNodes(isRoot()).onLast().performTouchInput { click(Offset(centerX, 2f)) }
        // Waits until no node shows the link, meaning the sheet has left the tree.
        rule.waitUntil { rule.onAllNodes(hasText("https://example.org/twitter/1")).fetchSemanticsNodes().isEmpty() }
    }
}
