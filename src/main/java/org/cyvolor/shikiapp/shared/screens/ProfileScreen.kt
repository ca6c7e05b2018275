/*
 * Handles sign-in and sign-out around preferences.token and shows the signed-in user's nickname.
 * Login is manual: the button opens Api.authorizeUrl through the link handler, the user pastes the
 * code the site shows, and Api.token exchanges it; the token is saved to preferences, copied into
 * local state, and onLogin moves to the rates tab. The local token keys an effect that fetches the
 * nickname again each time it changes. The settings screen is laid over the content in the same
 * Box, its visibility kept by rememberSaveable.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.network.Api
import org.cyvolor.shikiapp.shared.utils.ui.rememberLinkHandler
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_login
import shikiapp.composeapp.generated.resources.text_settings

/**
 * Signed out: Login opens the site's authorize page, which shows a code; the code is exchanged for
 * the token. Signed in: the nickname and a logout.
 */
@Composable
fun ProfileScreen(onLogin: () -> Unit) {
    // A local copy drives recomposition; every login and logout below sets both this copy and
    // preferences.token.
    var token by remember { mutableStateOf(preferences.token) }
    var nickname by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var failed by remember { mutableStateOf(false) }
    var settings by rememberSaveable { mutableStateOf(false) }
    val linkHandler = rememberLinkHandler()
    val scope = rememberCoroutineScope()

    LaunchedEffect(token) {
        // A failed whoami leaves the nickname empty instead of showing an error; a null token
        // clears it.
        nickname = token?.let { runCatching { Api.whoami()?.second }.getOrNull() }.orEmpty()
    }

    Box(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (token == null) {
                Button(onClick = { linkHandler.onOpenLink(Api.authorizeUrl()) }) {
                    Text(stringResource(Res.string.text_login))
                }
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it.trim() },
                    label = { Text("Код авторизации") },
                    singleLine = true
                )
                // The request runs in rememberCoroutineScope, so it is cancelled if the screen
                // leaves the composition.
                Button(enabled = code.isNotEmpty(), onClick = {
                    scope.launch {
                        runCatching { Api.token(code) }
                            .onSuccess {
                                // Saved before onLogin, so the rates screen it opens already finds
                                // the token.
                                preferences.token = it
                                token = it
                                onLogin()
                            }
                            .onFailure { failed = true }
                    }
                }) { Text("Подтвердить") }
                if (failed) Text("Неверный код", color = MaterialTheme.colorScheme.error)
            } else {
                Text(nickname, style = MaterialTheme.typography.headlineSmall)
                // Logout only clears the stored token; no request is sent to the site.
                OutlinedButton(onClick = {
                    preferences.token = null
                    token = null
                }) { Text("Выйти") }
            }
            TextButton(onClick = { settings = true }) { Text(stringResource(Res.string.text_settings)) }
        }
        SettingsScreen(isVisible = settings, onBack = { settings = false })
    }
}
