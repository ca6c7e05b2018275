/*
 * Sets up the app's Compose tests: before each test it starts the stub HTTP server, points
 * Api.baseUrl at its port and writes the preferences the screens read, and after each test it
 * stops the server at once. Tests call signIn, which needs that server to be running, before app,
 * which composes App under a new NavHostController and returns it for direct navigation.
 */
package org.cyvolor.shikiapp.shared

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.sun.net.httpserver.HttpServer
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.setMain
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.network.Api
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.Menu
import org.cyvolor.shikiapp.shared.utils.enums.WatchStatus
import org.junit.After
import org.junit.Before
import org.junit.Rule
import stubs.server.startStubServer

/** Each test gets a fresh stand-in server, signed out, with the settings the lists start from. */
abstract class ServerTest {
    @get:Rule
    val rule = createComposeRule()
    lateinit var server: HttpServer
    /**
     * Each URI the app asks to open, in order; app installs the UriHandler that appends here, so
     * links can be checked without leaving the test.
     */
    val opened = mutableListOf<String>()

    // The + of a watching rate: the only button on the lists with neither text nor description.
    val plus = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and SemanticsMatcher("unlabelled") {
        SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }

    @Before
    fun startServer() {
        // Compose tests send input from the test thread; navigation asks for the main thread.
        Dispatchers.setMain(Dispatchers.Unconfined)
        server = startStubServer()
        // Api builds its requests from this, so signIn and app can only reach the server once it
        // is set.
        Api.baseUrl = "http://127.0.0.1:${server.address.port}"
        // preferences is a shared top-level object, so each start value the tests rely on is
        // written again here instead of carried over from the last test.
        preferences.token = null
        preferences.setStartPage(Menu.RATES)
        preferences.setUserRatesStartType(LinkedType.ANIME)
        preferences.setUserRatesStartWatchStatus(WatchStatus.WATCHING)
        preferences.setShowUserRateListSize(true)
        preferences.setDynamicColors(false)
    }

    @After
    fun stopServer() = server.stop(0)

    /** The code the stand-in's authorize page shows. */
    fun code(url: String = Api.authorizeUrl()) = Regex("<code>(.+)</code>").find(URI(url).toURL().readText())!!.groupValues[1]

    fun signIn() {
        preferences.token = runBlocking { Api.token(code()) }
    }

    fun waitText(text: String) = rule.waitUntil(5000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    fun app(modifier: Modifier = Modifier): NavHostController {
        // Assigned inside setContent, which composes before returning, so nav is set by the time
        // it is returned.
        lateinit var nav: NavHostController
        rule.setContent {
            nav = rememberNavController()
            CompositionLocalProvider(LocalUriHandler provides object : UriHandler {
                override fun openUri(uri: String) {
                    opened += uri
                }
            }) { Box(modifier) { App(nav) } }
        }
        return nav
    }
}
