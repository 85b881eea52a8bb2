/*
 * Picks an input injection backend by matching the lowercased os.name system property against
 * "win", then "linux", then "mac"/"darwin", in that order; anything else gets an
 * UnsupportedInjector. Backend construction errors are caught and turned into an
 * UnsupportedInjector whose text carries the root-cause message, so create() returns an injector
 * rather than throwing for those errors. On Linux, two backends are tried and both outcomes feed
 * the fallback message.
 */
package com.lanrilor.phonepad.companion.input

import com.lanrilor.phonepad.companion.input.linux.LinuxInputInjector
import com.lanrilor.phonepad.companion.input.linux.LinuxXTestInjector
import com.lanrilor.phonepad.companion.input.mac.MacInputInjector
import com.lanrilor.phonepad.companion.input.win.WindowsInputInjector

object InputInjectorFactory {
    fun create(): InputInjector {
        val os = System.getProperty("os.name").lowercase()
        return when {
            os.contains("win") -> createWindows()
            os.contains("linux") -> createLinux()
            os.contains("mac") || os.contains("darwin") -> createMac()
            else -> UnsupportedInjector(os)
        }
    }

    /**
     * Try the in-process XTest backend first, then the `xdotool` backend.
     *
     * If neither is usable, return an [UnsupportedInjector] whose status message
     * combines both backends' status or error chains.
     */
    private fun createLinux(): InputInjector {
        // Both backends are constructed up front, so the failure message can describe both.
        val xtestResult = runCatching { LinuxXTestInjector() }
        val xdotoolResult = runCatching { LinuxInputInjector() }
        val xtest = xtestResult.getOrNull()
        val xdotool = xdotoolResult.getOrNull()
        // Use the first backend that reports itself supported, XTest before xdotool.
        if (xtest != null && xtest.supported) return xtest
        if (xdotool != null && xdotool.supported) return xdotool
        // A built backend's own status message wins over an exception message; a failed
        // constructor contributes "XTest: <root message>" instead.
        val xtestMsg = xtest?.statusMessage
            ?: xtestResult.exceptionOrNull()?.let { "XTest: ${extractRootMessage(it)}" }
        val xdotoolMsg = xdotool?.statusMessage
            ?: xdotoolResult.exceptionOrNull()?.let { "xdotool: ${extractRootMessage(it)}" }
        // For example, XTest throwing with root message "m" and xdotool reporting status "s" gives
        // "XTest: m; s".
        val reason = listOfNotNull(xtestMsg, xdotoolMsg)
            .filter { it.isNotBlank() }
            .joinToString("; ")
            .ifBlank { "No Linux input backend available." }
        return UnsupportedInjector("linux: $reason")
    }

    private fun extractRootMessage(t: Throwable): String {
        // Follows the cause chain to its last link, the innermost exception.
        val root = generateSequence(t) { it.cause }.last()
        // Falls back to toString() when the root exception has no message.
        return root.message ?: root.toString()
    }

    /**
     * Catches any Throwable from the constructor, not only exceptions.
     */
    private fun createWindows(): InputInjector = try {
        WindowsInputInjector()
    } catch (t: Throwable) {
        UnsupportedInjector("windows (${extractRootMessage(t)})")
    }

    private fun createMac(): InputInjector = try {
        MacInputInjector()
    } catch (t: Throwable) {
        UnsupportedInjector("mac (${extractRootMessage(t)})")
    }
}
