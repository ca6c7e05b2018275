/*
 * Renders the app's settings inside an animated dialog, reading each setting as state from the
 * shared preferences object and listing it as a row in a lazy column under three categories. Each
 * row passes a setter reference as its change handler, so a change is written back through
 * preferences, and the updated flow value then recomposes the row with its new value and summary.
 * A saveable flag drives a separate deeplink screen, composed next to the dialog rather than
 * inside it, which opens from the last list entry and closes by resetting that flag.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.zhanghai.compose.preference.ListPreference
import me.zhanghai.compose.preference.Preference
import me.zhanghai.compose.preference.ProvidePreferenceLocals
import me.zhanghai.compose.preference.SwitchPreference
import me.zhanghai.compose.preference.preferenceCategory
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.ui.templates.AnimatedDialogScreen
import org.cyvolor.shikiapp.shared.utils.CACHE_LIST
import org.cyvolor.shikiapp.shared.utils.isDynamicColorAvailable
import org.cyvolor.shikiapp.shared.utils.data.preferences.rememberAppPreferences
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.ListView
import org.cyvolor.shikiapp.shared.utils.enums.Menu
import org.cyvolor.shikiapp.shared.utils.enums.Palette
import org.cyvolor.shikiapp.shared.utils.enums.Theme
import org.cyvolor.shikiapp.shared.utils.enums.WatchStatus
import org.cyvolor.shikiapp.shared.utils.ui.rememberWindowSize
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.preference_cache_size_mb
import shikiapp.composeapp.generated.resources.text_settings

/**
 * Shown and hidden through isVisible, and onBack is handed to the dialog wrapper; the screen keeps
 * no state of its own apart from the deeplink flag and the state collected below.
 */
@Composable
fun SettingsScreen(
    isVisible: Boolean,
    onBack: () -> Unit,
) {
    // Each setting is collected with lifecycle awareness, so collection pauses while the lifecycle
    // is below STARTED, and every new value recomposes only the rows that read it.
    val startPage by preferences.startPageFlow.collectAsStateWithLifecycle()
    val listView by preferences.listViewFlow.collectAsStateWithLifecycle()
    val episodeAutoAdd by preferences.episodeAutoAddFlow.collectAsStateWithLifecycle()
    val showUserRateListSize by preferences.showUserRateListSizeFlow.collectAsStateWithLifecycle()
    val userRatesStartType by preferences.userRatesStartTypeFlow.collectAsStateWithLifecycle()
    val userRatesStartWatchStatus by
        preferences.userRatesStartWatchStatusFlow.collectAsStateWithLifecycle()
    val cache by preferences.cacheFlow.collectAsStateWithLifecycle()
    val theme by preferences.theme.collectAsStateWithLifecycle()
    val dynamicColors by preferences.dynamicColors.collectAsStateWithLifecycle()
    val colorPalette by preferences.colorPaletteFlow.collectAsStateWithLifecycle()

    // Drives whether the list view row is added at all.
    val isCompact = rememberWindowSize().isCompact()
    // rememberSaveable keeps the deeplink screen open across configuration changes and saved-state
    // restoration, not just across recompositions.
    var deeplinkVisible by rememberSaveable { mutableStateOf(value = false) }

    val title = stringResource(Res.string.text_settings)
    AnimatedDialogScreen(
        isVisible = isVisible,
        title = title,
        onBack = onBack,
    ) { paddingValues ->
        ProvidePreferenceLocals(rememberAppPreferences()) {
            // The padding values come from the dialog's content lambda, so the list starts below
            // whatever the wrapper draws.
            LazyColumn(
                modifier = Modifier.padding(paddingValues = paddingValues),
            ) {
                // Category headers are separate lazy items, and each key must stay unique within
                // this list or the lazy column fails on duplicate keys.
                preferenceCategory(
                    key = "app_view",
                    title = { Text(text = "Appearance") },
                )

                item {
                    // The summary shows the current theme's title resource and valueToText gives
                    // each option the same title resource, so the summary and the picker read
                    // alike.
                    ListPreference(
                        value = theme,
                        onValueChange = preferences::setTheme,
                        values = Theme.entries,
                        title = { Text(text = "Theme") },
                        summary = { Text(text = stringResource(resource = theme.title)) },
                        valueToText = { AnnotatedString(stringResource(resource = it.title)) },
                    )
                }

                item {
                    // The switch is disabled when isDynamicColorAvailable returns false, but it
                    // still shows the stored value.
                    SwitchPreference(
                        value = dynamicColors,
                        onValueChange = preferences::setDynamicColors,
                        enabled = isDynamicColorAvailable(),
                        title = { Text(text = "Dynamic color") },
                    )
                }

                item {
                    // The palette picker is editable only while dynamic colors are off; turning
                    // dynamic colors on greys it out without changing the stored palette.
                    ListPreference(
                        value = colorPalette,
                        onValueChange = preferences::setColorPalette,
                        values = Palette.entries,
                        title = { Text(text = "Color palette") },
                        enabled = !dynamicColors,
                        summary = {
                            Text(text = stringResource(resource = colorPalette.title))
                        },
                        valueToText = { AnnotatedString(stringResource(resource = it.title)) },
                    )
                }

                preferenceCategory(
                    key = "app_lists_behaviour",
                    title = { Text(text = "Lists") },
                )

                // Offers every Menu entry as a start page, labelled by each entry's title
                // resource.
                item {
                    ListPreference(
                        value = startPage,
                        onValueChange = preferences::setStartPage,
                        values = Menu.entries,
                        title = { Text(text = "Start page") },
                        summary = { Text(text = stringResource(resource = startPage.title)) },
                        valueToText = { AnnotatedString(stringResource(resource = it.title)) },
                    )
                }

                // On non-compact windows this row is skipped entirely, so the stored list view
                // can't be changed there, though it keeps its last value.
                if (isCompact) {
                    item {
                        ListPreference(
                            value = listView,
                            onValueChange = preferences::setListView,
                            values = ListView.entries,
                            title = { Text(text = "List view") },
                            summary = { Text(text = stringResource(resource = listView.title)) },
                            valueToText = { AnnotatedString(stringResource(resource = it.title)) },
                        )
                    }
                }

                // Options are limited to LinkedType.userRatesType rather than all LinkedType
                // entries.
                item {
                    ListPreference(
                        value = userRatesStartType,
                        onValueChange = preferences::setUserRatesStartType,
                        values = LinkedType.userRatesType,
                        title = { Text(text = "Default list type") },
                        summary = { Text(text = stringResource(resource = userRatesStartType.title)) },
                        valueToText = { AnnotatedString(stringResource(resource = it.title)) },
                    )
                }

                // Offers every WatchStatus entry as the default status.
                item {
                    ListPreference(
                        value = userRatesStartWatchStatus,
                        onValueChange = preferences::setUserRatesStartWatchStatus,
                        values = WatchStatus.entries,
                        title = { Text(text = "Default watch status") },
                        summary = {
                            Text(
                                text = buildString {
                                    // The summary is the anime title, followed by the manga title
                                    // in parentheses only when titleManga is non-null, giving "A
                                    // (M)" for a status with both titles and just "A" otherwise.
                                    append(stringResource(resource = userRatesStartWatchStatus.titleAnime))
                                    userRatesStartWatchStatus.titleManga?.let {
                                        append(" (${stringResource(it)})")
                                    }
                                },
                            )
                        },
                        valueToText = { status ->
                            AnnotatedString(
                                buildString {
                                    // Options use the same format as the summary, so the chosen
                                    // option's text matches the summary after selection.
                                    append(stringResource(resource = status.titleAnime))
                                    status.titleManga?.let {
                                        append(" (${stringResource(it)})")
                                    }
                                },
                            )
                        },
                    )
                }

                item {
                    // Toggles showUserRateListSize through its setter, with no summary line.
                    SwitchPreference(
                        value = showUserRateListSize,
                        onValueChange = preferences::setShowUserRateListSize,
                        title = {
                            Text(text = "Show list size")
                        },
                    )
                }

                // Enabled only while preferences.token is non-null; with no token the switch shows
                // its stored value but can't be toggled.
                item {
                    SwitchPreference(
                        value = episodeAutoAdd,
                        onValueChange = preferences::setEpisodeAutoAdd,
                        enabled = preferences.token != null,
                        title = {
                            Text(text = "Auto-add episodes")
                        },
                        summary = {
                            Text(text = "Update watched episodes automatically")
                        },
                    )
                }

                // Starts the last category, which holds the image cache rows and the deeplink
                // entry.
                preferenceCategory(
                    key = "app_system",
                    title = { Text(text = "System") },
                )

                // A title-only row with no click handler passed, acting as a label for the cache
                // size row below it.
                item {
                    Preference(
                        title = { Text(text = "Image cache") },
                    )
                }

                item {
                    // Values come from CACHE_LIST, and both the summary and each option pass the
                    // number into the preference_cache_size_mb format string, so the current size
                    // and the choices are shown in the same unit text.
                    ListPreference(
                        value = cache,
                        onValueChange = preferences::setCache,
                        values = CACHE_LIST,
                        title = { Text(text = "Cache size") },
                        summary = {
                            Text(
                                text = stringResource(
                                    resource = Res.string.preference_cache_size_mb,
                                    cache,
                                ),
                            )
                        },
                        valueToText = {
                            AnnotatedString(stringResource(Res.string.preference_cache_size_mb, it))
                        },
                    )
                }

                // Adds the deeplink entry to the list; its callback only sets the flag, and the
                // screen itself is composed below.
                deeplinkSetting {
                    deeplinkVisible = true
                }
            }
        }
    }

    // Composed outside AnimatedDialogScreen, so its visibility depends only on deeplinkVisible and
    // not on isVisible; closing it clears the flag, and the settings list stays as it was.
    DeeplinkScreen(deeplinkVisible) {
        deeplinkVisible = false
    }
}
