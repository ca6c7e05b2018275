/*
 * Builds two modal bottom sheets of actions for a content detail screen. BottomSheet shows a fixed
 * list of rows: an optional website row, a copy-link row, an optional links row and an open-in-app
 * row. Dismissal and the links row both report back through onEvent as
 * ContentDetailEvent.ToggleDialog, and the open-in-app row sends OpenLink. LinksSheet lists
 * ExternalLink URLs lazily, opens a tapped one through a remembered link handler and reports
 * dismissal only through onHide.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalUriHandler
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.shared.events.ContentDetailEvent
import org.cyvolor.shikiapp.shared.models.states.BaseDialogState
import org.cyvolor.shikiapp.shared.models.ui.ExternalLink
import org.cyvolor.shikiapp.shared.utils.ui.rememberLinkHandler
import org.jetbrains.compose.resources.painterResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.content_copy
import shikiapp.composeapp.generated.resources.link
import shikiapp.composeapp.generated.resources.open_in_new
import shikiapp.composeapp.generated.resources.website

/**
 * The defaults of website and canShowLinks mean a caller passing only url and onEvent gets just
 * the copy and open-in-app rows.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheet(
    url: String,
    website: String = "",
    canShowLinks: Boolean = false,
    onEvent: (ContentDetailEvent) -> Unit
) {
    // Dismissing sends ToggleDialog with null rather than closing the sheet itself, so the
    // caller's dialog state decides whether the sheet stays composed.
    ModalBottomSheet(
        onDismissRequest = { onEvent(ContentDetailEvent.ToggleDialog(null)) },
        contentWindowInsets = { WindowInsets.systemBars }
    ) {
        // Clipboard and scope are read once per composition of the sheet content and shared by the
        // click lambdas below.
        val clipboard = LocalClipboard.current
        val coroutineScope = rememberCoroutineScope()
        // Container, icon and headline colours all derive from the sheet container colour, so rows
        // blend into the sheet instead of using the default list surface.
        val listColors = ListItemDefaults.colors(
            containerColor = BottomSheetDefaults.ContainerColor,
            leadingIconColor = contentColorFor(BottomSheetDefaults.ContainerColor),
            headlineColor = contentColorFor(BottomSheetDefaults.ContainerColor)
        )

        // An empty website, the default, hides this row; the value is otherwise passed to openUri
        // without any other check.
        if (website.isNotEmpty()) {
            val uriHandler = LocalUriHandler.current
            ListItem(
                headlineContent = { Text(text = "Сайт") },
                modifier = Modifier.clickable {
                    uriHandler.openUri(website)
                },
                leadingContent = { Icon(painterResource(Res.drawable.website), null) },
                colors = listColors
            )
        }
        ListItem(
            headlineContent = { Text("Скопировать ссылку") },
            modifier = Modifier.clickable {
                // The copy runs inside a coroutine from rememberCoroutineScope, which is cancelled
                // when this content leaves composition.
                coroutineScope.launch {
                    copyToClipboard(clipboard, url)
                }
            },
            leadingContent = { Icon(painterResource(Res.drawable.content_copy), null) },
            colors = listColors
        )
        if (canShowLinks) {
            ListItem(
                headlineContent = { Text("Ссылки") },
                modifier = Modifier.clickable {
                    // The links row does not open anything here; it swaps the dialog state to
                    // BaseDialogState.Media.Links.
                    onEvent(ContentDetailEvent.ToggleDialog(BaseDialogState.Media.Links))
                },
                leadingContent = { Icon(painterResource(Res.drawable.link), null) },
                colors = listColors
            )
        }
        // OpenLink carries no URL, so the receiver of onEvent must already know which content to
        // open.
        ListItem(
            headlineContent = { Text("Открыть в приложении") },
            modifier = Modifier.clickable { onEvent(ContentDetailEvent.OpenLink) },
            leadingContent = { Icon(painterResource(Res.drawable.open_in_new), null) },
            colors = listColors
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LinksSheet(list: List<ExternalLink>, onHide: () -> Unit) {
    // The handler is remembered outside the sheet content, so it outlives recompositions of the
    // list.
    val linkHandler = rememberLinkHandler()
    ModalBottomSheet(
        onDismissRequest = onHide,
        contentWindowInsets = { WindowInsets.systemBars }
    ) {
        LazyColumn {
            // Keys must be unique in a LazyColumn; a row shows only its URL, so a URL listed
            // twice, say under two kinds, is shown once.
            items(list.distinctBy { it.url }, key = { it.url.toString() }) { link ->
                ListItem(
                    headlineContent = { Text(link.url.toString()) },
                    modifier = Modifier.clickable { linkHandler.onOpenLink(link.url.toString()) }
                )
            }
        }
    }
}
