package com.lanrilor.phonepad.companion.ui

import java.io.File

/**
 * Any OS name containing neither "win" nor "mac" falls through to desktop-entry scanning, so
 * unknown platforms get the Linux paths.
 */
internal fun discoverLaunchableApplications(osName: String): List<LaunchableApplication> {
    val applications = when {
        osName.contains("win", ignoreCase = true) -> windowsStartMenuApplications()
        osName.contains("mac", ignoreCase = true) -> macOsApplications()
        else -> linuxDesktopApplications()
    }
    // Names that differ only by case count as one entry; the first found wins, so earlier roots
    // take precedence, and at most 250 sorted entries are returned.
    return applications.distinctBy { it.name.lowercase() }.sortedBy { it.name.lowercase() }.take(250)
}

private fun windowsStartMenuApplications(): List<LaunchableApplication> = listOfNotNull(
    System.getenv("ProgramData")?.let { File(it, "Microsoft/Windows/Start Menu/Programs") },
    System.getenv("APPDATA")?.let { File(it, "Microsoft/Windows/Start Menu/Programs") },
).filter { it.isDirectory }.flatMap { root ->
    root.walkTopDown().maxDepth(5).filter { file -> file.isFile && file.extension.equals("lnk", true) }.toList()
}.map { shortcut ->
    val path = shortcut.absolutePath.replace("\"", "\\\"")
    // The empty quoted argument fills the window-title slot of start, so the quoted shortcut path
    // is taken as the target.
    LaunchableApplication(shortcut.nameWithoutExtension, "cmd /c start \"\" \"$path\"")
}

private fun macOsApplications(): List<LaunchableApplication> = listOf(
    File("/Applications"),
    File(System.getProperty("user.home"), "Applications"),
).flatMap { directory ->
    directory.listFiles()?.filter { file -> file.isDirectory && file.name.endsWith(".app") }.orEmpty()
}.map { application ->
    // Close the single-quoted string, emit a double-quoted apostrophe, then reopen it.
    val quotedPath = application.absolutePath.replace("'", "'\"'\"'")
    // A path such as /Applications/Bob's.app becomes 'Bob'"'"'s.app' inside the single quotes.
    LaunchableApplication(application.name.removeSuffix(".app"), "open '$quotedPath'")
}

private fun linuxDesktopApplications(): List<LaunchableApplication> = listOf(
    File("/usr/share/applications"),
    File("/usr/local/share/applications"),
    File(System.getProperty("user.home"), ".local/share/applications"),
).flatMap { directory -> directory.listFiles { file -> file.extension == "desktop" }?.toList().orEmpty() }
    .mapNotNull { file -> linuxDesktopEntry(file) }

private fun linuxDesktopEntry(file: File): LaunchableApplication? {
    // An unreadable file yields null and is skipped, not failing the whole scan; later duplicate
    // keys overwrite earlier ones. Only the [Desktop Entry] group is read, so the action groups
    // that follow it (each with its own Name and Exec) are left out.
    val values = runCatching {
        file.useLines { lines ->
            lines.takeWhile { line -> !line.startsWith("[") || line.trim() == "[Desktop Entry]" }.mapNotNull { line ->
                val separator = line.indexOf('=')
                // Lines with no '=' or starting with '=' are dropped; only the first '=' splits,
                // so values may contain '='.
                if (separator <= 0) null else line.substring(0, separator) to line.substring(separator + 1)
            }.toMap()
        }
    }.getOrNull() ?: return null
    // Only entries whose Type is exactly "Application" and are not hidden are offered.
    if (values["Type"] != "Application" || values["Hidden"] == "true") return null
    val name = values["Name"]?.trim().orEmpty()
    // Strip desktop-entry field codes such as %f or %U from the Exec line.
    val command = values["Exec"]
        ?.replace(Regex("""\s*%[fFuUdDnNickvm]"""), "")
        ?.trim()
        .orEmpty()
    if (name.isBlank() || command.isBlank()) return null
    // The subshell with output discarded and a trailing & lets the launch return at once without
    // holding output streams.
    return LaunchableApplication(name, "( $command ) >/dev/null 2>&1 &")
}
