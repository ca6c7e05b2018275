/*
 * Keeps the app's settings in a java.util.prefs node. Each setting is read once at construction
 * into a MutableStateFlow, exposed read-only and changed only through its setter, which writes the
 * text form to the node, flushes it and then updates the flow. The token is the exception: it has
 * no flow and is read from the node on each access. rememberAppPreferences gives the preference
 * library its own flow over the same node.
 */
package org.cyvolor.shikiapp.shared.utils.data.preferences

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.util.prefs.Preferences as Node
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import me.zhanghai.compose.preference.Preferences
import me.zhanghai.compose.preference.createPreferenceFlow
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.ListView
import org.cyvolor.shikiapp.shared.utils.enums.Menu
import org.cyvolor.shikiapp.shared.utils.enums.Palette
import org.cyvolor.shikiapp.shared.utils.enums.Theme
import org.cyvolor.shikiapp.shared.utils.enums.WatchStatus

/** Every setting is stored in the node as text and published as a StateFlow. */
class AppPreferences(val node: Node) {
    /**
     * Read from the node on every access rather than cached, so it always reflects the last write;
     * an absent key gives null.
     */
    var token: String?
        get() = node.get("token", null)
        set(value) {
            // Null removes the key, so a later read falls back to the null default instead of
            // returning stored text.
            if (value == null) node.remove("token") else node.put("token", value)
            node.flush()
        }

    /**
     * Parsed only here, at construction: a missing key or text the parser rejects gives the
     * default, e.g. "abc" under "cache" makes toIntOrNull return null, so the flow starts at 256.
     */
    private fun <T> stored(key: String, default: T, parse: (String) -> T?) =
        MutableStateFlow(node.get(key, null)?.let(parse) ?: default)

    /**
     * Matches the stored text against entry names exactly, so a renamed entry or different letter
     * case falls back to the default.
     */
    private inline fun <reified T : Enum<T>> storedEnum(key: String, default: T) =
        stored(key, default) { name -> enumValues<T>().find { it.name == name } }

    /**
     * The text written is toString, which for these enums is the entry name and for Booleans and
     * Ints is what the parsers above accept, so a saved value reads back the same. The flow
     * changes only after flush returns, so if flushing throws, observers never see the new value.
     */
    private fun <T> MutableStateFlow<T>.save(key: String, value: T) {
        node.put(key, value.toString())
        node.flush()
        this.value = value
    }

    private val startPage = storedEnum("start_page", Menu.RATES)
    private val listView = storedEnum("list_view", ListView.LIST)
    /**
     * toBooleanStrictOrNull accepts only "true" or "false"; "True" gives the default false.
     */
    private val episodeAutoAdd = stored("episode_auto_add", false, String::toBooleanStrictOrNull)
    private val showUserRateListSize_ = stored("show_list_size", true, String::toBooleanStrictOrNull)
    private val userRatesStartType = storedEnum("start_type", LinkedType.ANIME)
    private val userRatesStartWatchStatus_ = storedEnum("start_status", WatchStatus.WATCHING)
    private val cache = stored("cache", 256, String::toIntOrNull)
    private val theme_ = storedEnum("theme", Theme.SYSTEM)
    private val dynamicColors_ = stored("dynamic_colors", false, String::toBooleanStrictOrNull)
    private val colorPalette = storedEnum("palette", Palette.PURPLE)

    /**
     * Read-only views, so writes go through the setters and reach the node.
     */
    val startPageFlow: StateFlow<Menu> = startPage.asStateFlow()
    val listViewFlow: StateFlow<ListView> = listView.asStateFlow()
    val episodeAutoAddFlow: StateFlow<Boolean> = episodeAutoAdd.asStateFlow()
    val showUserRateListSizeFlow: StateFlow<Boolean> = showUserRateListSize_.asStateFlow()
    val userRatesStartTypeFlow: StateFlow<LinkedType> = userRatesStartType.asStateFlow()
    val userRatesStartWatchStatusFlow: StateFlow<WatchStatus> = userRatesStartWatchStatus_.asStateFlow()
    val cacheFlow: StateFlow<Int> = cache.asStateFlow()
    val theme: StateFlow<Theme> = theme_.asStateFlow()
    val dynamicColors: StateFlow<Boolean> = dynamicColors_.asStateFlow()
    val colorPaletteFlow: StateFlow<Palette> = colorPalette.asStateFlow()

    /**
     * Current values for code that reads once instead of collecting a flow.
     */
    val userRatesStartWatchStatus get() = userRatesStartWatchStatus_.value
    val showUserRateListSize get() = showUserRateListSize_.value

    /**
     * Each key repeats the literal used at the flow's declaration; the two must stay equal or the
     * value read back at the next start would come from another key.
     */
    fun setStartPage(value: Menu) = startPage.save("start_page", value)
    fun setListView(value: ListView) = listView.save("list_view", value)
    fun setEpisodeAutoAdd(value: Boolean) = episodeAutoAdd.save("episode_auto_add", value)
    fun setShowUserRateListSize(value: Boolean) = showUserRateListSize_.save("show_list_size", value)
    fun setUserRatesStartType(value: LinkedType) = userRatesStartType.save("start_type", value)
    fun setUserRatesStartWatchStatus(value: WatchStatus) = userRatesStartWatchStatus_.save("start_status", value)
    fun setCache(value: Int) = cache.save("cache", value)
    fun setTheme(value: Theme) = theme_.save("theme", value)
    fun setDynamicColors(value: Boolean) = dynamicColors_.save("dynamic_colors", value)
    fun setColorPalette(value: Palette) = colorPalette.save("palette", value)
}

/** The preference library's own flow over the same node as the app's settings. */
@Composable
fun rememberAppPreferences(): MutableStateFlow<Preferences> = remember { createPreferenceFlow(preferences.node) }
