/*
 * Shows one anime or manga title loaded through Api from its type and id: poster, title and kind,
 * plus a bottom sheet of actions and, for anime, a list of external links. All state lives in
 * remembered locals; attempt keys the loading effect, so the error screen's retry bumps it and the
 * load runs again. The dialog value decides which sheet is shown; ContentDetailEvent.ToggleDialog
 * sets it, and both sheets get a way to change or clear it.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.shared.events.ContentDetailEvent
import org.cyvolor.shikiapp.shared.models.states.BaseDialogState
import org.cyvolor.shikiapp.shared.models.ui.Content
import org.cyvolor.shikiapp.shared.models.ui.ExternalLink
import org.cyvolor.shikiapp.shared.network.Api
import org.cyvolor.shikiapp.shared.ui.templates.AnimatedAsyncImage
import org.cyvolor.shikiapp.shared.ui.templates.BottomSheet
import org.cyvolor.shikiapp.shared.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.shared.ui.templates.LinksSheet
import org.cyvolor.shikiapp.shared.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.shared.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.ui.rememberLinkHandler
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.vector_more

/** A title's page; its top-bar action opens the sheet with the title's links. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContentScreen(type: LinkedType, id: Long, onBack: () -> Unit) {
    // Serves only to restart the LaunchedEffect; each retry gives it a new value.
    var attempt by remember { mutableIntStateOf(0) }
    var content by remember { mutableStateOf<Content?>(null) }
    var links by remember { mutableStateOf(emptyList<ExternalLink>()) }
    var failed by remember { mutableStateOf(false) }
    var dialog by remember { mutableStateOf<BaseDialogState?>(null) }
    val linkHandler = rememberLinkHandler()

    LaunchedEffect(attempt) {
        failed = false
        // Links load before content, so if the links request fails the content is never fetched
        // and the error screen shows.
        runCatching {
            // Only anime pages list external links on the site.
            links = if (type == LinkedType.ANIME) Api.links(id) else emptyList()
            content = Api.content(type, id)
        }.onFailure { failed = true }
    }

    val onEvent: (ContentDetailEvent) -> Unit = { event ->
        when (event) {
            is ContentDetailEvent.ToggleDialog -> dialog = event.dialog
            // Ignored while the content is still null, since there is no URL to open yet.
            ContentDetailEvent.OpenLink -> content?.let { linkHandler.onOpenLink(it.url) }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(content?.title.orEmpty()) },
                navigationIcon = { NavigationIcon(onBack) },
                actions = {
                    IconButton(
                        onClick = { onEvent(ContentDetailEvent.ToggleDialog(BaseDialogState.Media.Sheet)) },
                        enabled = content != null
                    ) { Icon(painterResource(Res.drawable.vector_more), contentDescription = "Ещё") }
                }
            )
        }
    ) { padding ->
        val loaded = content
        // failed is checked first, so the error screen takes the place of the loading screen as
        // soon as a load fails.
        when {
            failed -> ErrorScreen(retry = { attempt++ }, back = onBack)
            loaded == null -> LoadingScreen()
            else -> Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                AnimatedAsyncImage(
                    url = loaded.poster,
                    modifier = Modifier.width(180.dp).aspectRatio(2f / 3f).clip(MaterialTheme.shapes.medium),
                    contentScale = ContentScale.Crop
                )
                Text(loaded.title, style = MaterialTheme.typography.titleLarge)
                Text(stringResource(loaded.kind.title))
            }
        }
    }

    when (dialog) {
        BaseDialogState.Media.Sheet -> BottomSheet(
            url = content?.url.orEmpty(),
            website = links.find { it.kind == "official_site" }?.url.orEmpty(),
            canShowLinks = links.isNotEmpty(),
            onEvent = onEvent
        )
        // Closing the links sheet sets the dialog to null, which removes it.
        BaseDialogState.Media.Links -> LinksSheet(links) { onEvent(ContentDetailEvent.ToggleDialog(null)) }
        null -> Unit
    }
}
