/*
 * Runs the desktop app: main opens one window holding App, which reads the theme, dynamic-colour,
 * palette, image-cache and start-page settings from preferences and builds the Material theme from
 * them. A Coil image loader that fetches through Api.client into a temp-directory disk cache is
 * installed as the singleton whenever the cache size changes. A toast state and a link handler
 * reach all content under the Scaffold through composition locals. The bottom bar and the NavHost
 * share one NavHostController: bar clicks go through navigateTop, which clears the back stack,
 * while onNavigate, handed to the rates screens, pushes on top of it.
 */
package org.cyvolor.shikiapp.shared

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import coil3.network.ktor3.KtorNetworkFetcherFactory
import okio.FileSystem
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.network.Api
import org.cyvolor.shikiapp.shared.screens.ContentScreen
import org.cyvolor.shikiapp.shared.screens.ProfileScreen
import org.cyvolor.shikiapp.shared.screens.UserRates
import org.cyvolor.shikiapp.shared.ui.templates.VectorIcon
import org.cyvolor.shikiapp.shared.utils.LocalToastState
import org.cyvolor.shikiapp.shared.utils.ToastState
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.Menu
import org.cyvolor.shikiapp.shared.utils.enums.Theme
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.cyvolor.shikiapp.shared.utils.ui.LocalLinkHandler
import org.cyvolor.shikiapp.shared.utils.ui.rememberLinkHandler
import org.jetbrains.compose.resources.stringResource

fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "ShikiApp") { App() }
}

/**
 * The cache size arrives in megabytes: cacheMb 200 gives 200 * 1024 * 1024 = 209,715,200 bytes.
 * The Long literals make the product a Long, so 2048 MB and above do not overflow Int.
 */
private fun imageLoader(cacheMb: Int) = ImageLoader.Builder(PlatformContext.INSTANCE)
    .components { add(KtorNetworkFetcherFactory(Api.client)) }
    .diskCache {
        DiskCache.Builder()
            .directory(FileSystem.SYSTEM_TEMPORARY_DIRECTORY / "shikiapp_images")
            .maxSizeBytes(cacheMb * 1024L * 1024L)
            .build()
    }
    .build()

/** Top-level destinations start a fresh back stack, so their screens load anew. */
private fun NavHostController.navigateTop(screen: Screen) = navigate(screen.route) {
    // graph.id is the root of the nav graph, so inclusive = true also removes the start
    // destination and leaves nothing under the new route.
    popUpTo(graph.id) { inclusive = true }
}

@Composable
fun App(navController: NavHostController = rememberNavController()) {
    val theme by preferences.theme.collectAsState()
    val dynamicColors by preferences.dynamicColors.collectAsState()
    val palette by preferences.colorPaletteFlow.collectAsState()
    val cache by preferences.cacheFlow.collectAsState()
    // SYSTEM is read again on each recomposition, so it follows the OS setting while the app runs.
    val dark = when (theme) {
        Theme.SYSTEM -> isSystemInDarkTheme()
        Theme.LIGHT -> false
        Theme.DARK -> true
    }
    val scheme = if (dark) darkColorScheme() else lightColorScheme()
    // Without system colours to take, dynamic colour falls back to the default scheme.
    val colors = if (dynamicColors) scheme else scheme.copy(primary = Color(if (dark) palette.dark else palette.light))
    // Set while composing, before any image below asks for the loader.
    remember(cache) { SingletonImageLoader.setUnsafe(imageLoader(cache)) }
    val toast = remember { ToastState() }
    // The start page is read once and not collected, so a changed setting applies only to a new
    // composition of App.
    val startRoute = remember { preferences.startPageFlow.value.screen.route }
    val current by navController.currentBackStackEntryAsState()
    // Plain navigate keeps the stack, so Back from a title page opened from a list returns to that
    // list.
    val onNavigate: (Screen) -> Unit = { navController.navigate(it.route) }

    MaterialTheme(colorScheme = colors) {
        CompositionLocalProvider(LocalToastState provides toast, LocalLinkHandler provides rememberLinkHandler()) {
            Scaffold(
                snackbarHost = { SnackbarHost(toast.host) },
                bottomBar = {
                    NavigationBar {
                        Menu.entries.forEach { menu ->
                            NavigationBarItem(
                                selected = current?.destination?.route == menu.screen.route,
                                onClick = { navController.navigateTop(menu.screen) },
                                icon = { VectorIcon(menu.icon) },
                                label = { Text(stringResource(menu.title)) }
                            )
                        }
                    }
                }
            ) { padding ->
                NavHost(navController, startDestination = startRoute, modifier = Modifier.padding(padding)) {
                    composable(Screen.Rates.route) { UserRates(onNavigate, { navController.popBackStack() }) }
                    // The LongType userId lands in this entry's saved state, where
                    // UserRateViewModel looks for it and, finding it, makes the list read-only.
                    composable("rates/{userId}", listOf(navArgument("userId") { type = NavType.LongType })) {
                        UserRates(onNavigate, { navController.popBackStack() })
                    }
                    // After a login, the profile screen sends the user to the rates tab on a fresh
                    // back stack.
                    composable(Screen.Profile.route) { ProfileScreen { navController.navigateTop(Screen.Rates) } }
                    composable("anime/{id}", listOf(navArgument("id") { type = NavType.LongType })) {
                        // The !! holds because the route only matches when an id segment parses as
                        // a Long, so the argument is always present here.
                        ContentScreen(LinkedType.ANIME, it.savedStateHandle.get<Long>("id")!!, { navController.popBackStack() })
                    }
                    composable("manga/{id}", listOf(navArgument("id") { type = NavType.LongType })) {
                        ContentScreen(LinkedType.MANGA, it.savedStateHandle.get<Long>("id")!!, { navController.popBackStack() })
                    }
                }
            }
        }
    }
}
