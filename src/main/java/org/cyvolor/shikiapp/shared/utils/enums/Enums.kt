/*
 * Enums behind the app's content types, list statuses, sort orders, kinds and display choices;
 * most entries carry the string or icon resource that labels them. LinkedType picks the anime or
 * manga wording for a status and the screen to open for an id, Kind ties each kind to a
 * LinkedType, and Menu ties each entry to a Screen route. Palette holds the light and dark seed
 * colours of each choice.
 */
package org.cyvolor.shikiapp.shared.utils.enums

import org.cyvolor.shikiapp.shared.models.ui.UserRate
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.StringResource
import shikiapp.composeapp.generated.resources.*

enum class LinkedType(val title: StringResource) {
    ANIME(Res.string.text_anime),
    MANGA(Res.string.text_manga),
    RANOBE(Res.string.text_ranobe);

    // Only ANIME always uses the anime title. MANGA and RANOBE use the manga title and fall back
    // when there is none: MANGA with COMPLETED gives status_completed_manga, and RANOBE with
    // PLANNED gives status_planned.
    fun getWatchStatusTitle(status: WatchStatus) =
        if (this == ANIME) status.titleAnime else status.titleManga ?: status.titleAnime

    // MANGA and RANOBE both open Screen.Manga, so id 7 routes to "manga/7" for either.
    fun navigateTo(contentId: Long): Screen =
        if (this == ANIME) Screen.Anime(contentId) else Screen.Manga(contentId)

    companion object {
        // Ranobe rates come with the manga list, so only these two are offered as list types.
        val userRatesType = listOf(ANIME, MANGA)
    }
}

/** Entry order is the order of the pages on the lists screen. */
enum class WatchStatus(val titleAnime: StringResource, val titleManga: StringResource? = null) {
    /**
     * Entries without a manga title show the same text for every type.
     */
    PLANNED(Res.string.status_planned),
    WATCHING(Res.string.status_watching, Res.string.status_reading),
    REWATCHING(Res.string.status_rewatching, Res.string.status_rereading),
    COMPLETED(Res.string.status_completed, Res.string.status_completed_manga),
    ON_HOLD(Res.string.status_on_hold),
    DROPPED(Res.string.status_dropped)
}

/**
 * Each comparator sorts ascending by its field.
 */
enum class OrderRates(
    val title: StringResource,
    val titleManga: StringResource? = null,
    val comparator: Comparator<UserRate>
) {
    TITLE(Res.string.order_title, comparator = compareBy { it.title }),
    SCORE(Res.string.order_score, comparator = compareBy { it.score }),
    /**
     * Episodes first, then chapters to break ties, so rates with equal episodes are ordered by
     * chapters.
     */
    PROGRESS(Res.string.order_episodes, Res.string.order_chapters, compareBy<UserRate> { it.episodes }.thenBy { it.chapters });

    /**
     * Same fallback as getWatchStatusTitle: only PROGRESS has a manga title, so ANIME shows
     * order_episodes and the other types show order_chapters.
     */
    fun getTitle(type: LinkedType) = if (type == LinkedType.ANIME) title else titleManga ?: title
}

enum class SortDirection(val icon: DrawableResource) {
    ASCENDING(Res.drawable.vector_arrow_up),
    DESCENDING(Res.drawable.vector_arrow_down)
}

/**
 * MANGA and LIGHT_NOVEL reuse the titles of LinkedType.MANGA and LinkedType.RANOBE rather than
 * kind strings of their own.
 */
enum class Kind(val title: StringResource, val linkedType: LinkedType) {
    TV(Res.string.kind_tv, LinkedType.ANIME),
    MOVIE(Res.string.kind_movie, LinkedType.ANIME),
    OVA(Res.string.kind_ova, LinkedType.ANIME),
    ONA(Res.string.kind_ona, LinkedType.ANIME),
    SPECIAL(Res.string.kind_special, LinkedType.ANIME),
    TV_SPECIAL(Res.string.kind_tv_special, LinkedType.ANIME),
    MUSIC(Res.string.kind_music, LinkedType.ANIME),
    PV(Res.string.kind_pv, LinkedType.ANIME),
    CM(Res.string.kind_cm, LinkedType.ANIME),
    MANGA(Res.string.text_manga, LinkedType.MANGA),
    MANHWA(Res.string.kind_manhwa, LinkedType.MANGA),
    MANHUA(Res.string.kind_manhua, LinkedType.MANGA),
    ONE_SHOT(Res.string.kind_one_shot, LinkedType.MANGA),
    DOUJIN(Res.string.kind_doujin, LinkedType.MANGA),
    LIGHT_NOVEL(Res.string.text_ranobe, LinkedType.RANOBE),
    NOVEL(Res.string.kind_novel, LinkedType.RANOBE)
}

/**
 * Chosen from window width by rememberWindowSize.
 */
enum class WindowSize { COMPACT, MEDIUM, EXPANDED }

enum class ListView(val title: StringResource) {
    LIST(Res.string.list_view_list),
    GRID(Res.string.list_view_grid)
}

enum class Menu(val title: StringResource, val icon: DrawableResource, val screen: Screen) {
    RATES(Res.string.menu_rates, Res.drawable.vector_anime, Screen.Rates),
    PROFILE(Res.string.menu_profile, Res.drawable.vector_no_profile, Screen.Profile)
}

/**
 * The colours are 0xAARRGGBB values with full alpha; they are Longs because 0xFF6750A4 and the
 * others exceed Int.MAX_VALUE.
 */
enum class Palette(val title: StringResource, val light: Long, val dark: Long) {
    PURPLE(Res.string.palette_purple, 0xFF6750A4, 0xFFD0BCFF),
    BLUE(Res.string.palette_blue, 0xFF0061A4, 0xFF9ECAFF),
    GREEN(Res.string.palette_green, 0xFF386A20, 0xFF9CD67D)
}

enum class Theme(val title: StringResource) {
    SYSTEM(Res.string.theme_system),
    LIGHT(Res.string.theme_light),
    DARK(Res.string.theme_dark)
}
