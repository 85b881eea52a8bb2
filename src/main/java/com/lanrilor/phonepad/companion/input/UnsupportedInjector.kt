/*
 * Represents a backend that cannot inject input. supported is false, every injection method throws
 * UnsupportedPlatformException, and pointerPosition returns null, so callers can read its status
 * without a try block but must check supported before injecting.
 */
package com.lanrilor.phonepad.companion.input

import com.lanrilor.phonepad.core.protocol.KeyCode
import com.lanrilor.phonepad.core.protocol.MouseButton

/** Stub used when no platform implementation is available. Throws on use. */
internal class UnsupportedInjector(private val os: String) : InputInjector {
    override val platformName: String = "unsupported/$os"
    override val supported: Boolean = false
    /**
     * Never null here, unlike the interface default.
     */
    override val statusMessage: String get() = "Input injection unsupported on $os"
    override fun moveRelative(dxPixels: Int, dyPixels: Int) = fail()
    override fun moveAbsolute(nx: Float, ny: Float, monitorIndex: Int) = fail()
    override fun button(button: MouseButton, down: Boolean) = fail()
    override fun scroll(notchesY: Float, notchesX: Float) = fail()
    override fun key(key: KeyCode, down: Boolean) = fail()
    /**
     * Returns null rather than throwing, matching the interface's "can't query" result.
     */
    override fun pointerPosition(): Pair<Int, Int>? = null
    /**
     * The message embeds platformName, so it names "unsupported/<os>".
     */
    private fun fail(): Nothing =
        throw UnsupportedPlatformException("PhonePad Companion does not support injecting input on '$platformName' yet.")
}
