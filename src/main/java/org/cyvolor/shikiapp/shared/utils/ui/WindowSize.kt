/*
 * Window width classes and link opening for composables. rememberWindowSize turns the window's
 * pixel width into dp with the current density and picks a WindowSize. It keeps the same object
 * until the width crosses into another class. rememberLinkHandler uses the LinkHandler provided
 * through LocalLinkHandler if there is one; otherwise it wraps the platform's UriHandler.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.shared.utils.enums.WindowSize

/**
 * Lets callers test the size class without comparing enum values themselves.
 */
interface IWindowSize {
    val windowSize: WindowSize

    fun isCompact() = windowSize == WindowSize.COMPACT
}

/** Material's width classes: below 600dp compact, below 840dp medium. */
@Composable
fun rememberWindowSize(): IWindowSize {
    // E.g. 1200 px at density 2 is 600dp, which is not below 600dp, so the class is MEDIUM.
    val width = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() }
    val size = when {
        width < 600.dp -> WindowSize.COMPACT
        width < 840.dp -> WindowSize.MEDIUM
        else -> WindowSize.EXPANDED
    }
    // Keyed on the class, so resizing within one class returns the same object and its readers are
    // not handed a new one.
    return remember(size) {
        object : IWindowSize {
            override val windowSize = size
        }
    }
}

/**
 * Opens links through the given UriHandler.
 */
class LinkHandler(private val uriHandler: UriHandler) {
    fun onOpenLink(url: String) = uriHandler.openUri(url)
}

/** The app's link handler, handed down to sheets and dialogs, whose own layers carry the platform's UriHandler. */
val LocalLinkHandler = staticCompositionLocalOf<LinkHandler?> { null }

@Composable
fun rememberLinkHandler(): LinkHandler {
    val uriHandler = LocalUriHandler.current
    // A provided handler wins; otherwise a handler is remembered for the current UriHandler and
    // rebuilt only when that changes.
    return LocalLinkHandler.current ?: remember(uriHandler) { LinkHandler(uriHandler) }
}
