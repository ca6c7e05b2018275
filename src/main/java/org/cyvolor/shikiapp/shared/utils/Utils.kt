package org.cyvolor.shikiapp.shared.utils

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

/** Disk cache sizes offered for images, in MB. */
val CACHE_LIST = listOf(64, 128, 256, 512, 1024)

/** The desktop has no system colour scheme to take dynamic colours from. */
fun isDynamicColorAvailable() = false

/** Short messages shown by the app's snackbar host. */
class ToastState {
    val host = SnackbarHostState()

    suspend fun show(message: String) {
        host.showSnackbar(message)
    }
}

val LocalToastState = staticCompositionLocalOf { ToastState() }

@Composable
fun rememberToastState() = LocalToastState.current
