package org.cyvolor.shikiapp.shared.utils.navigation

/** A destination of the app's navigation; route is what the NavHost matches. */
sealed class Screen(val route: String) {
    data object Rates : Screen("rates")
    data object Profile : Screen("profile")
    data class Anime(val id: Long) : Screen("anime/$id")
    data class Manga(val id: Long) : Screen("manga/$id")
}
