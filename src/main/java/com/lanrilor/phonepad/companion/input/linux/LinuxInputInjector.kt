package com.lanrilor.phonepad.companion.input.linux

import com.lanrilor.phonepad.companion.input.TrackingInjector
import com.lanrilor.phonepad.core.protocol.KeyCode
import com.lanrilor.phonepad.core.protocol.MouseButton
import java.io.IOException

/**
 * Injection through the `xdotool` command, one process per call. A failed call does not throw: it
 * sets [lastFailureReason] to xdotool's own message, and the next successful call clears it.
 */
class LinuxInputInjector : TrackingInjector() {
    private val wheel = XWheel()
    @Volatile private var failure: String? = null

    override val platformName: String = "linux/xdotool"
    override val statusMessage: String? = try {
        val (code, out) = exec("getmouselocation")
        if (code == 0) null else "xdotool: ${oneLine(out, code)}"
    } catch (e: IOException) {
        "xdotool: not installed"
    }
    override val supported: Boolean = statusMessage == null
    override val lastFailureReason: String? get() = failure

    override fun moveRelative(dxPixels: Int, dyPixels: Int) {
        run("mousemove_relative", "--", "$dxPixels", "$dyPixels")
    }

    override fun moveTo(x: Int, y: Int) {
        run("mousemove", "$x", "$y")
    }

    override fun sendButton(button: MouseButton, down: Boolean) {
        run(if (down) "mousedown" else "mouseup", "${xButton(button)}")
    }

    override fun scroll(notchesY: Float, notchesX: Float) {
        val clicks = wheel.clicks(notchesY, notchesX)
        // xdotool chains commands, so all the clicks go in one process.
        if (clicks.isNotEmpty()) run(*clicks.flatMap { listOf("click", "$it") }.toTypedArray())
    }

    override fun sendKey(key: KeyCode, down: Boolean) {
        run(if (down) "keydown" else "keyup", X_KEYSYM_NAMES.getValue(key))
    }

    override fun pointerPosition(): Pair<Int, Int>? {
        val vars = run("getmouselocation", "--shell")?.lines()
            ?.associate { it.substringBefore('=') to it.substringAfter('=').toIntOrNull() }
            ?: return null
        return vars["X"]?.let { x -> vars["Y"]?.let { y -> x to y } }
    }

    /** Runs xdotool in order with other calls; returns its output, or null after recording why it failed. */
    @Synchronized
    private fun run(vararg args: String): String? {
        val (code, out) = try {
            exec(*args)
        } catch (e: IOException) {
            -1 to (e.message ?: e.toString())
        }
        failure = if (code == 0) null else "xdotool ${args.first()}: ${oneLine(out, code)}"
        return out.takeIf { code == 0 }
    }

    private fun exec(vararg args: String): Pair<Int, String> {
        val process = ProcessBuilder("xdotool", *args).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText().trim()
        return process.waitFor() to out
    }

    private fun oneLine(out: String, code: Int) = out.lines().joinToString("; ").ifBlank { "exit code $code" }
}
