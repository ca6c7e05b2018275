/*
 * Checks the settings screen and how stored choices reach the rest of the app. Tests render
 * SettingsScreen alone through settings() or the whole app through app(), and set only the
 * preferences they need on top of ServerTest's. They prove that choices persist by reading a fresh
 * AppPreferences over the same node, and they check colours by sampling a pixel of the profile's
 * Войти button.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
import coil3.PlatformContext
import coil3.SingletonImageLoader
import org.cyvolor.shikiapp.shared.ServerTest
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.utils.data.preferences.AppPreferences
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.Menu
import org.cyvolor.shikiapp.shared.utils.enums.Palette
import org.cyvolor.shikiapp.shared.utils.enums.Theme
import org.cyvolor.shikiapp.shared.utils.enums.WatchStatus
import org.junit.Assert.assertEquals
import org.junit.Test

class SettingsTest : ServerTest() {
    /**
     * onBack does nothing, so closing the screen is checked only through app() in
     * opensFromProfileAndBackCloses.
     */
    private fun settings() = rule.setContent { SettingsScreen(isVisible = true, onBack = {}) }

    // The fill of the profile's Login button, which is the primary colour.
    private fun primary(): Color = rule.onNodeWithText("Войти").captureToImage().toPixelMap().let { it[6, it.height / 2] }

    @Test
    fun opensFromProfileAndBackCloses() {
        app()
        rule.onNodeWithText("Профиль").performClick()
        rule.onNodeWithText("Настройки").performClick()
        rule.onNodeWithText("Appearance").assertIsDisplayed()
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.waitUntil { rule.onAllNodes(hasText("Appearance")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun choicesAreStoredAndSurviveARestart() {
        // Light theme and 256 make the later picks of Тёмная and 64 МБ real changes that the
        // restart check can tell apart.
        preferences.setTheme(Theme.LIGHT)
        preferences.setCache(256)
        settings()
        rule.onNodeWithText("Theme").performClick()
        rule.onNodeWithText("Тёмная").performClick()
        rule.onNodeWithText("Тёмная").assertIsDisplayed()
        // List sizes start on from ServerTest, so this one click is why false is read after the
        // restart.
        rule.onNodeWithText("Show list size").performClick()
        // The row may lie below the visible part, so the screen's only scrollable node is scrolled
        // to it first.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Cache size"))
        rule.onNodeWithText("Cache size").performClick()
        rule.onNodeWithText("64 МБ").performClick()
        rule.onNodeWithText("64 МБ").assertIsDisplayed()
        // A new AppPreferences over the same node sees only what was written there, as the app
        // would after a restart.
        val restarted = AppPreferences(preferences.node)
        assertEquals(Theme.DARK, restarted.theme.value)
        assertEquals(false, restarted.showUserRateListSize)
        assertEquals(64, restarted.cacheFlow.value)
    }

    @Test
    fun appearanceStartPageAndCacheTakeEffect() {
        preferences.setStartPage(Menu.PROFILE)
        preferences.setTheme(Theme.LIGHT)
        preferences.setColorPalette(Palette.GREEN)
        preferences.setCache(128)
        app()
        assertEquals(Color(Palette.GREEN.light), primary())
        // The setting counts megabytes: 128 × 1024 × 1024 = 134217728 bytes on the image loader's
        // disk cache.
        assertEquals(128L * 1024 * 1024, SingletonImageLoader.get(PlatformContext.INSTANCE).diskCache!!.maxSize)
        // Changed while the app is shown; waitForIdle lets it recompose before the next pixel is
        // sampled.
        preferences.setTheme(Theme.DARK)
        rule.waitForIdle()
        assertEquals(Color(Palette.GREEN.dark), primary())
        preferences.setDynamicColors(true)
        rule.waitForIdle()
        // With dynamic colours on, the green choice no longer decides the primary colour; the test
        // expects the purple dark value.
        assertEquals(Color(Palette.PURPLE.dark), primary())
    }

    @Test
    fun listSettingsShapeTheListsScreen() {
        preferences.setUserRatesStartType(LinkedType.MANGA)
        preferences.setUserRatesStartWatchStatus(WatchStatus.COMPLETED)
        // With sizes off, the status tab label is the bare word, with no count.
        preferences.setShowUserRateListSize(false)
        signIn()
        app()
        waitText("Стеклянная река")
        rule.onNodeWithText("Прочитано").assertIsDisplayed()
    }

    @Test
    fun deeplinkRowOpensTheDialogAndItsDismissClosesIt() {
        settings()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Open links"))
        rule.onNodeWithText("Open links").performClick()
        rule.onNodeWithText("OK").performClick()
        rule.waitUntil { rule.onAllNodes(hasText("OK")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun rowsDisabledOrHiddenByTheirConditions() {
        // Signed out and with dynamic colours on, Color palette and Auto-add episodes must be
        // disabled, and no List view row may exist.
        preferences.setDynamicColors(true)
        settings()
        rule.onNodeWithText("Color palette").assertIsNotEnabled()
        rule.onNodeWithText("Auto-add episodes").assertIsNotEnabled()
        assertEquals(0, rule.onAllNodes(hasText("List view")).fetchSemanticsNodes().size)
    }
}
