/*
 * Sets up a USB tunnel by finding the adb tool and running "adb reverse", so a TCP port on the
 * device forwards to the same port on this machine. configure builds a list of likely install
 * paths, takes the first executable one, and falls back to the bare name only when a PATH lookup
 * finds adb. It then runs the command and turns the exit status into a Result.
 */
package com.lanrilor.phonepad.companion.usb

import com.lanrilor.phonepad.core.logging.PhonePadLog
import java.io.File

object AdbReverse {
    fun configure(port: Int): Result<String> {
        val binaryName = if (isWindows()) "adb.exe" else "adb"

        val candidates = mutableListOf(
            binaryName,
            System.getenv("ANDROID_HOME") + "/platform-tools/$binaryName",
            System.getenv("ANDROID_SDK_ROOT") + "/platform-tools/$binaryName",
        ).apply {
            if (isWindows()) {
                add(System.getenv("LOCALAPPDATA") + "\\Android\\Sdk\\platform-tools\\$binaryName")
                add("C:\\Android\\platform-tools\\$binaryName")
            } else {
                add("${System.getProperty("user.home")}/Android/Sdk/platform-tools/$binaryName")
                add("/opt/android-sdk/platform-tools/$binaryName")
            }
        }

        // Prefer an explicit SDK path; fall back to the bare name only if adb is on PATH.
        val executable = candidates.firstOrNull { candidate ->
            candidate.contains(File.separator) && File(candidate).canExecute()
        } ?: binaryName.takeIf { hasAdbOnPath() }
            ?: return Result.failure(IllegalStateException("adb not found - install Android platform-tools"))

        return runCatching {
            val process = ProcessBuilder(executable, "reverse", "tcp:$port", "tcp:$port")
                .redirectErrorStream(true)
                .start()
            // Output is read to the end before waitFor, so the child is not left blocked on a full
            // pipe. Because stderr is merged into it, the failure text carries adb's own message.
            val output = process.inputStream.bufferedReader().readText().trim()
            val exit = process.waitFor()
            if (exit != 0) {
                // error throws IllegalStateException, which runCatching turns into a failure that
                // onFailure logs. For example, exit 1 with empty output gives "adb exited with 1".
                error(output.ifBlank { "adb exited with $exit" })
            }
            PhonePadLog.i("AdbReverse", "usb tunnel ready on $port")
            "USB tunnel ready (port $port)."
        }.onFailure { PhonePadLog.e("AdbReverse", "adb reverse failed", it) }
    }

    /**
     * Any failure to start the lookup counts as "not on PATH". Only non-blank standard output
     * counts as found, whatever the exit code; the lookup's error text is not read.
     */
    private fun hasAdbOnPath(): Boolean {
        return runCatching {
            val command = if (isWindows()) "where adb" else "which adb"
            // Splitting on the space yields the two arguments, for example "which" and "adb".
            val output = ProcessBuilder(*command.split(" ").toTypedArray())
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start()
                .inputStream.bufferedReader().readText()
            output.isNotBlank()
        }.getOrDefault(false)
    }

    /**
     * A case-insensitive substring match, so "Windows 11" counts as Windows.
     */
    private fun isWindows(): Boolean =
        System.getProperty("os.name").lowercase().contains("win")
}
