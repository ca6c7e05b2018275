/*
 * Holds small reusable pieces of composable content (three icons, a text-and-arrow body, and a
 * loading overlay) as singleton lambdas for other composables to pass into their content slots.
 * Each is built once with composableLambdaInstance from a fixed integer key with tracking off, so
 * every caller shares one instance. The pieces share no state and need no call order. The
 * overlay's AnimatedVisibilityScope receiver fits an AnimatedVisibility content slot, and the text
 * body's RowScope receiver fits a Row-based slot such as a button's.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.cyvolor.shikiapp.shared.ui.templates.VectorIcon
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_to_profile
import shikiapp.composeapp.generated.resources.vector_add
import shikiapp.composeapp.generated.resources.vector_anime
import shikiapp.composeapp.generated.resources.vector_keyboard_arrow_right
import shikiapp.composeapp.generated.resources.vector_manga

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsUserRatesScreen {
    /**
     * The icon fields each wrap a single VectorIcon and differ only in the drawable resource.
     */
    internal val animeIcon =
        composableLambdaInstance(
            -1405929806,
            false,
            @Composable {
                VectorIcon(Res.drawable.vector_anime)
            },
        )
    internal val mangaIcon =
        composableLambdaInstance(
            -1322153431,
            false,
            @Composable {
                VectorIcon(Res.drawable.vector_manga)
            },
        )
    internal val toProfileButtonContent =
        composableLambdaInstance(
            1175140863,
            false,
            @Composable fun RowScope.() {
                Text(stringResource(Res.string.text_to_profile))
                VectorIcon(Res.drawable.vector_keyboard_arrow_right)
            },
        )
    internal val addIcon =
        composableLambdaInstance(
            925778402,
            false,
            @Composable {
                VectorIcon(Res.drawable.vector_add)
            },
        )

    // Dimmed full-screen overlay with a centered progress indicator
    internal val loadingOverlay =
        composableLambdaInstance(
            439218490,
            false,
            @Composable fun AnimatedVisibilityScope.() {
                // The scrim color is copied with alpha 0.3, so the content underneath stays
                // visible. The remember call keeps the same empty click handler across
                // recompositions.
                Box(
                    Modifier.fillMaxSize()
                        .background(MaterialTheme.colorScheme.scrim.copy(0.3f))
                        .clickable(false, onClick = remember { {} }),
                    Alignment.Center,
                ) {
                    // The indicator uses the theme's onPrimary color instead of its default color.
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.onPrimary)
                }
            },
        )
}
