package org.cyvolor.shikiapp.shared.di

import java.util.prefs.Preferences
import org.cyvolor.shikiapp.shared.utils.data.preferences.AppPreferences

/** The app-wide settings; the node can be moved with -Dshiki.prefs, so tests keep their own. */
val preferences by lazy {
    AppPreferences(Preferences.userRoot().node(System.getProperty("shiki.prefs", "org/cyvolor/shikiapp")))
}
