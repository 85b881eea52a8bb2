package com.lanrilor.phonepad.companion.ui

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class InstalledApplicationsTest {
    @TempDir
    lateinit var home: File

    @Test
    fun `a desktop entry keeps its own name and command, not an action's`() {
        // The action section has its own Name and Exec; neither may replace the main entry's.
        File(home, ".local/share/applications").apply { mkdirs() }.resolve("aaa-editor.desktop").writeText(
            """
            [Desktop Entry]
            Type=Application
            Name=Aaa Editor
            Exec=aaa-editor %F
            Actions=new-window;

            [Desktop Action new-window]
            Name=New Window
            Exec=aaa-editor --new-window
            """.trimIndent(),
        )
        val userHome = System.getProperty("user.home")
        // Discovery reads user.home, a JVM-wide property, so it is restored in finally.
        System.setProperty("user.home", home.path)
        try {
            // Filtered because entries already on the machine are found too.
            val found = discoverLaunchableApplications("Linux").filter { it.command.contains("aaa-editor") }
            // The %F field code is dropped, and the command is backgrounded with its output
            // discarded.
            assertEquals(listOf(LaunchableApplication("Aaa Editor", "( aaa-editor ) >/dev/null 2>&1 &")), found)
        } finally {
            System.setProperty("user.home", userHome)
        }
    }
}
