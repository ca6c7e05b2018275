// Written by hand in place of the resource accessors that the Compose resources Gradle plugin
// generates; this build has no Gradle. Offsets and sizes point at each line of the .cvr file.
@file:OptIn(InternalResourceApi::class)

package shikiapp.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * The nested string and drawable objects have no members; they serve only as receivers for the
 * extension properties below, so lookups read Res.string.name and Res.drawable.name.
 */
object Res {
    object string

    object drawable
}

/**
 * Prefix shared by the strings file and every drawable path, so both helpers resolve under the
 * same root.
 */
private const val DIR = "composeResources/shikiapp.composeapp.generated.resources/"

/**
 * Builds a StringResource whose id is "string:" plus the key, with a single ResourceItem that has
 * no qualifiers, so the same text is served whatever the locale or theme. Offset and size select
 * the line's bytes within the shared strings file.
 */
private fun string(key: String, offset: Long, size: Long) =
    StringResource("string:$key", key, setOf(ResourceItem(emptySet(), "${DIR}values/strings.commonMain.cvr", offset, size)))

/**
 * Each drawable is its own XML file under drawable/, named after the resource, so there is no
 * range within a shared file and -1 is passed for both offset and size.
 */
private fun drawable(name: String) =
    DrawableResource("drawable:$name", setOf(ResourceItem(emptySet(), "${DIR}drawable/$name.xml", -1, -1)))

/**
 * Each offset is the previous offset plus its size plus one, e.g. text_episodes starts at 10 + 34
 * + 1 = 45 and text_login at 45 + 41 + 1 = 87. Changing the length of one line in the strings file
 * therefore shifts every offset after it. Each key repeats its property's name, and lazy builds
 * each resource on first read and returns that same instance afterwards.
 */
val Res.string.text_empty: StringResource by lazy { string("text_empty", 10, 34) }
/**
 * Label of the episodes field that DialogEditRate shows for anime.
 */
val Res.string.text_episodes: StringResource by lazy { string("text_episodes", 45, 41) }
val Res.string.text_login: StringResource by lazy { string("text_login", 87, 34) }
val Res.string.text_login_to_modify_lists: StringResource by lazy { string("text_login_to_modify_lists", 122, 110) }
val Res.string.text_profile_closed: StringResource by lazy { string("text_profile_closed", 233, 63) }
/**
 * Label of the chapters field that DialogEditRate shows for manga and ranobe.
 */
val Res.string.text_rate_chapters: StringResource by lazy { string("text_rate_chapters", 297, 42) }
val Res.string.text_rereading_format: StringResource by lazy { string("text_rereading_format", 340, 65) }
val Res.string.text_rewatches_format: StringResource by lazy { string("text_rewatches_format", 406, 69) }
val Res.string.text_to_profile: StringResource by lazy { string("text_to_profile", 476, 47) }
val Res.string.text_settings: StringResource by lazy { string("text_settings", 524, 45) }
val Res.string.preference_cache_size_mb: StringResource by lazy { string("preference_cache_size_mb", 570, 44) }
/**
 * Titles of the three LinkedType entries; text_manga and text_ranobe also label the Kind entries
 * MANGA and LIGHT_NOVEL.
 */
val Res.string.text_anime: StringResource by lazy { string("text_anime", 615, 34) }
val Res.string.text_manga: StringResource by lazy { string("text_manga", 650, 34) }
val Res.string.text_ranobe: StringResource by lazy { string("text_ranobe", 685, 35) }
/**
 * Status titles for WatchStatus. status_reading, status_rereading and status_completed_manga are
 * the manga variants, and the rest serve every type.
 */
val Res.string.status_planned: StringResource by lazy { string("status_planned", 721, 58) }
val Res.string.status_watching: StringResource by lazy { string("status_watching", 780, 39) }
val Res.string.status_reading: StringResource by lazy { string("status_reading", 820, 38) }
val Res.string.status_rewatching: StringResource by lazy { string("status_rewatching", 859, 61) }
val Res.string.status_rereading: StringResource by lazy { string("status_rereading", 921, 56) }
val Res.string.status_completed: StringResource by lazy { string("status_completed", 978, 56) }
val Res.string.status_completed_manga: StringResource by lazy { string("status_completed_manga", 1035, 54) }
val Res.string.status_on_hold: StringResource by lazy { string("status_on_hold", 1090, 46) }
val Res.string.status_dropped: StringResource by lazy { string("status_dropped", 1137, 42) }
/**
 * Sort order titles for OrderRates; order_chapters is the only manga variant, picked by getTitle
 * for PROGRESS.
 */
val Res.string.order_title: StringResource by lazy { string("order_title", 1180, 47) }
val Res.string.order_score: StringResource by lazy { string("order_score", 1228, 43) }
val Res.string.order_episodes: StringResource by lazy { string("order_episodes", 1272, 50) }
val Res.string.order_chapters: StringResource by lazy { string("order_chapters", 1323, 46) }
/**
 * Titles of the Theme, Palette, Menu and ListView entries, listed in each enum's entry order.
 */
val Res.string.theme_system: StringResource by lazy { string("theme_system", 1370, 52) }
val Res.string.theme_light: StringResource by lazy { string("theme_light", 1423, 39) }
val Res.string.theme_dark: StringResource by lazy { string("theme_dark", 1463, 34) }
val Res.string.palette_purple: StringResource by lazy { string("palette_purple", 1498, 50) }
val Res.string.palette_blue: StringResource by lazy { string("palette_blue", 1549, 36) }
val Res.string.palette_green: StringResource by lazy { string("palette_green", 1586, 41) }
val Res.string.menu_rates: StringResource by lazy { string("menu_rates", 1628, 34) }
val Res.string.menu_profile: StringResource by lazy { string("menu_profile", 1663, 40) }
val Res.string.list_view_list: StringResource by lazy { string("list_view_list", 1704, 38) }
val Res.string.list_view_grid: StringResource by lazy { string("list_view_grid", 1743, 38) }
/**
 * One title per Kind entry, except MANGA and LIGHT_NOVEL, which reuse the LinkedType titles above.
 */
val Res.string.kind_tv: StringResource by lazy { string("kind_tv", 1782, 35) }
val Res.string.kind_movie: StringResource by lazy { string("kind_movie", 1818, 34) }
val Res.string.kind_ova: StringResource by lazy { string("kind_ova", 1853, 20) }
val Res.string.kind_ona: StringResource by lazy { string("kind_ona", 1874, 20) }
val Res.string.kind_special: StringResource by lazy { string("kind_special", 1895, 48) }
val Res.string.kind_tv_special: StringResource by lazy { string("kind_tv_special", 1944, 55) }
val Res.string.kind_music: StringResource by lazy { string("kind_music", 2000, 30) }
val Res.string.kind_pv: StringResource by lazy { string("kind_pv", 2031, 43) }
val Res.string.kind_cm: StringResource by lazy { string("kind_cm", 2075, 35) }
val Res.string.kind_manhwa: StringResource by lazy { string("kind_manhwa", 2111, 35) }
val Res.string.kind_manhua: StringResource by lazy { string("kind_manhua", 2147, 39) }
val Res.string.kind_one_shot: StringResource by lazy { string("kind_one_shot", 2187, 37) }
val Res.string.kind_doujin: StringResource by lazy { string("kind_doujin", 2225, 43) }
val Res.string.kind_novel: StringResource by lazy { string("kind_novel", 2269, 38) }
/**
 * Drawables are looked up by file name alone; vector_anime and vector_no_profile are the Menu
 * icons.
 */
val Res.drawable.vector_add: DrawableResource by lazy { drawable("vector_add") }
val Res.drawable.vector_anime: DrawableResource by lazy { drawable("vector_anime") }
val Res.drawable.vector_manga: DrawableResource by lazy { drawable("vector_manga") }
val Res.drawable.vector_no_profile: DrawableResource by lazy { drawable("vector_no_profile") }
val Res.drawable.vector_star: DrawableResource by lazy { drawable("vector_star") }
val Res.drawable.vector_keyboard_arrow_right: DrawableResource by lazy { drawable("vector_keyboard_arrow_right") }
val Res.drawable.content_copy: DrawableResource by lazy { drawable("content_copy") }
val Res.drawable.link: DrawableResource by lazy { drawable("link") }
val Res.drawable.open_in_new: DrawableResource by lazy { drawable("open_in_new") }
val Res.drawable.website: DrawableResource by lazy { drawable("website") }
/**
 * The icon of NavigationIcon.
 */
val Res.drawable.vector_arrow_back: DrawableResource by lazy { drawable("vector_arrow_back") }
/**
 * The two SortDirection icons.
 */
val Res.drawable.vector_arrow_up: DrawableResource by lazy { drawable("vector_arrow_up") }
val Res.drawable.vector_arrow_down: DrawableResource by lazy { drawable("vector_arrow_down") }
val Res.drawable.vector_more: DrawableResource by lazy { drawable("vector_more") }
