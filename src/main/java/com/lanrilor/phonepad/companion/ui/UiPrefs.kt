package com.lanrilor.phonepad.companion.ui

import java.util.prefs.Preferences

/** Desktop UI choices kept in the user's Java preferences, so they survive a restart. */
object UiPrefs {
    /**
     * The node is looked up again on every access.
     */
    private val prefs: Preferences get() = Preferences.userRoot().node("phonepad/companion")

    fun loadDarkMode(): Boolean = prefs.getBoolean("darkMode", false)

    fun saveDarkMode(dark: Boolean) {
        prefs.putBoolean("darkMode", dark)
        // Writes the change now. This throws BackingStoreException if the store cannot be written.
        prefs.flush()
    }
}
