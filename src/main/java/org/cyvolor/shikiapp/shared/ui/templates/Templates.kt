/*
 * Shared Compose pieces for screens: resource icons, images loaded from URLs, full-screen error
 * and loading states, a top bar whose title slot is a search field, a full-window dialog that
 * slides in, and the rate editing dialog. None of them holds state of its own. Data comes in as
 * parameters and user actions leave through callbacks, so the caller owns the state and recomposes
 * them with new values. DialogEditRate shows a NewRate and sends one RateEvent per edit, so its
 * fields change only once the caller folds those events back into the NewRate it passes.
 * copyToClipboard is the one non-composable here, a suspend call to be launched from a coroutine.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import coil3.request.crossfade
import java.awt.datatransfer.StringSelection
import org.cyvolor.shikiapp.shared.events.RateEvent
import org.cyvolor.shikiapp.shared.models.states.NewRate
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.WatchStatus
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_episodes
import shikiapp.composeapp.generated.resources.text_rate_chapters
import shikiapp.composeapp.generated.resources.vector_arrow_back

/**
 * Decorative icon with no content description, so screen readers skip it; the tint follows the
 * ambient content colour unless one is given.
 */
@Composable
fun VectorIcon(resource: DrawableResource, modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) =
    Icon(painterResource(resource), contentDescription = null, modifier = modifier, tint = tint)

/**
 * Coil loads the URL with a crossfade, so the picture fades in over the surfaceVariant colour,
 * which also stays visible while loading or after a failure. The background is chained after the
 * caller's modifier, so a clip or size the caller sets also shapes that placeholder.
 */
@Composable
fun AnimatedAsyncImage(url: String, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Fit) =
    AsyncImage(
        model = ImageRequest.Builder(LocalPlatformContext.current).data(url).crossfade(true).build(),
        contentDescription = null,
        modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant),
        contentScale = contentScale
    )

/** The back action is offered only when one is given. */
@Composable
fun ErrorScreen(retry: () -> Unit, back: (() -> Unit)? = null) {
    // Fills the whole space and centres the message and buttons as one group, with 8dp gaps
    // between them.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Не удалось загрузить")
        Button(onClick = retry) { Text("Повторить") }
        back?.let { TextButton(onClick = it) { Text("Назад") } }
    }
}

/**
 * Indeterminate spinner centred in all the space its parent gives it.
 */
@Composable
fun LoadingScreen() = Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    CircularProgressIndicator()
}

/**
 * Unlike VectorIcon, this icon carries the "Назад" description, so screen readers and UI tests can
 * find the back button by it.
 */
@Composable
fun NavigationIcon(onBack: () -> Unit) = IconButton(onClick = onBack) {
    Icon(painterResource(Res.drawable.vector_arrow_back), contentDescription = "Назад")
}

/**
 * The field shows only the query passed in and reports each keystroke through onQueryChange, so
 * the caller must store the text for typing to appear. With enabled false the query stays visible
 * but cannot be edited. The content is wrapped in a Box padded by the scaffold's inner padding, so
 * it starts below the top bar without handling the padding itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScaffoldSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    navigation: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit,
    enabled: Boolean,
    content: @Composable () -> Unit
) = Scaffold(
    topBar = {
        TopAppBar(
            title = {
                OutlinedTextField(
                    value = query,
                    onValueChange = onQueryChange,
                    modifier = Modifier.fillMaxWidth().padding(end = 8.dp),
                    enabled = enabled,
                    placeholder = { Text("Поиск") },
                    singleLine = true
                )
            },
            navigationIcon = navigation,
            actions = actions
        )
    }
) { padding ->
    Box(Modifier.padding(padding)) { content() }
}

/** A full-window screen that slides in over the current one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnimatedDialogScreen(
    isVisible: Boolean,
    title: String,
    onBack: () -> Unit,
    content: @Composable (PaddingValues) -> Unit
) = AnimatedVisibility(
    visible = isVisible,
    enter = slideInHorizontally { it },
    exit = slideOutHorizontally { it }
) {
    // The slide lambdas return the full width, so the screen enters from the right edge and leaves
    // the same way. The content lambda gets the scaffold's padding directly and must apply it
    // itself.
    Scaffold(
        topBar = { TopAppBar(title = { Text(title) }, navigationIcon = { NavigationIcon(onBack) }) },
        content = content
    )
}

/**
 * On desktop a ClipEntry wraps an AWT Transferable, here a StringSelection of the text; it is a
 * suspend call, so launch it from a coroutine scope.
 */
@OptIn(ExperimentalComposeUiApi::class)
suspend fun copyToClipboard(clipboard: Clipboard, text: String) =
    clipboard.setClipEntry(ClipEntry(StringSelection(text)))

/** Edits a rate: status, score, progress of the list's type and rewatches. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DialogEditRate(
    newRate: NewRate,
    type: LinkedType,
    editable: Boolean,
    onEvent: (RateEvent) -> Unit,
    actionButton: () -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit
) = AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = { TextButton(onClick = actionButton, enabled = editable) { Text("Сохранить") } },
    dismissButton = {
        Row {
            // Delete is disabled along with Save when the rate is not editable, while Cancel
            // always stays enabled so the dialog can be closed.
            TextButton(onClick = onDelete, enabled = editable) { Text("Удалить") }
            TextButton(onClick = onDismiss) { Text("Отмена") }
        }
    },
    text = {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per WatchStatus in entry order, wrapping onto new lines when the dialog is
            // narrow; only the chip equal to newRate.status shows as selected.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Labels depend on the type: for MANGA, WATCHING shows status_reading, while
                // PLANNED has no manga title and falls back to status_planned.
                WatchStatus.entries.forEach { status ->
                    FilterChip(
                        selected = newRate.status == status,
                        onClick = { onEvent(RateEvent.StatusChanged(status)) },
                        label = { Text(stringResource(type.getWatchStatusTitle(status))) }
                    )
                }
            }
            NumberField("Оценка", newRate.score) { onEvent(RateEvent.ScoreChanged(it)) }
            // Only ANIME edits episodes; MANGA and RANOBE both edit chapters.
            if (type == LinkedType.ANIME) {
                NumberField(stringResource(Res.string.text_episodes), newRate.episodes) { onEvent(RateEvent.EpisodesChanged(it)) }
            } else {
                NumberField(stringResource(Res.string.text_rate_chapters), newRate.chapters) { onEvent(RateEvent.ChaptersChanged(it)) }
            }
            NumberField("Повторы", newRate.rewatches) { onEvent(RateEvent.RewatchesChanged(it)) }
        }
    }
)

/**
 * Non-digits are dropped before the value is reported, for typed and pasted text alike: "12a3"
 * becomes "123" and "-5" becomes "5". An empty field stays empty, so limits and blank values are
 * left to whoever handles the event.
 */
@Composable
private fun NumberField(label: String, value: String, onChange: (String) -> Unit) = OutlinedTextField(
    value = value,
    onValueChange = { onChange(it.filter(Char::isDigit)) },
    label = { Text(label) },
    singleLine = true
)
