/*
 * Checks that rememberVideoPlayerState returns the same VideoPlayerState on every recomposition,
 * while playNext runs the listener passed by the latest one.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test

class VideoPlayerStateTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun keepsOneStateAndTheLatestListener() {
        val owner = mutableStateOf("first")
        val states = mutableListOf<VideoPlayerState>()
        val heard = mutableListOf<String>()
        rule.setContent {
            val current = owner.value
            states += rememberVideoPlayerState { heard += current }
        }
        // Recomposes with current = second; the remembered state must now call this newer lambda,
        // not the first.
        rule.runOnIdle { owner.value = "second" }
        rule.runOnIdle {
            states.forEach { assertSame(states[0], it) }
            states[0].playNext()
            assertEquals(listOf("second"), heard)
        }
    }
}
