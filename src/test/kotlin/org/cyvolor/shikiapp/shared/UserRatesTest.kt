package org.cyvolor.shikiapp.shared

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class UserRatesTest : ServerTest() {
    @Test
    fun signedOutShowsLoginThatLeadsToProfile() {
        app()
        rule.onNodeWithText("Войдите, чтобы изменять списки").assertIsDisplayed()
        rule.onNodeWithText("Войти").performClick()
        rule.onNodeWithText("Код авторизации").assertIsDisplayed()
    }

    @Test
    fun signedInLoadsRatesByStatus() {
        signIn()
        app()
        rule.waitUntil(5000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Небесный сад")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Смотрю (2)").assertIsDisplayed()
        rule.onNodeWithText("Бесконечная дорога").assertIsDisplayed()
        rule.onNodeWithText("7 / ?").assertIsDisplayed()
    }
}
