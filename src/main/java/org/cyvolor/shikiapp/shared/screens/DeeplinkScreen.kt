/*
 * Provides a dialog that explains how the site's links open in the app, and a settings row that
 * leads to it. The two share no state: deeplinkSetting adds a clickable preference item to a lazy
 * list, and DeeplinkScreen shows the dialog while visible is true, so the caller holds the flag
 * and wires onClick and onDismiss to it.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import me.zhanghai.compose.preference.Preference

/** Tells how the site's links open in the app. */
@Composable
fun DeeplinkScreen(visible: Boolean, onDismiss: () -> Unit) {
    if (visible) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onClick = onDismiss) { Text(text = "OK") } },
            title = { Text(text = "Open links") },
            text = { Text(text = "Links to anime and manga pages of the site open in the app.") }
        )
    }
}

/**
 * The fixed key keeps the item's identity stable in the lazy list and must not clash with other
 * keys there.
 */
fun LazyListScope.deeplinkSetting(onClick: () -> Unit) = item(key = "deeplink") {
    Preference(title = { Text(text = "Open links") }, onClick = onClick)
}
