package com.lanrilor.phonepad.companion.input

import com.lanrilor.phonepad.core.protocol.KeyCode
import com.lanrilor.phonepad.core.protocol.MouseButton

/**
 * Platform-specific input injection. Implementations are created per OS via [InputInjectorFactory].
 *
 * Unsupported platforms get an [UnsupportedInjector], whose [supported] is false and whose
 * [statusMessage] explains why.
 */
interface InputInjector {
    /** Platform tag shown in the UI, e.g. "linux/xdotool". */
    val platformName: String

    /** True when the backend is functional; false for unsupported injectors. */
    val supported: Boolean get() = true

    /** One-line human-readable status, suitable for the UI. Null when everything is fine. */
    val statusMessage: String? get() = null

    /** Last failure reason from an injection call, if any. Null on success. */
    val lastFailureReason: String? get() = null

    /**
     * Relative motion in whole pixels; sign gives direction, so negative values move left or up.
     */
    fun moveRelative(dxPixels: Int, dyPixels: Int)
    /**
     * The nx and ny names suggest normalized coordinates on the monitor selected by monitorIndex;
     * the range and index base are left to implementations.
     */
    fun moveAbsolute(nx: Float, ny: Float, monitorIndex: Int)
    fun button(button: MouseButton, down: Boolean)
    /**
     * Notch counts may be fractional; implementations that only emit whole clicks accumulate the
     * remainder. Every backend uses one sign convention: positive [notchesY] scrolls up (X button
     * 4, a positive Windows wheel delta, a positive CoreGraphics wheel1) and positive [notchesX]
     * scrolls right (X button 7, a positive Windows horizontal delta, a negative wheel2).
     */
    fun scroll(notchesY: Float, notchesX: Float)
    /**
     * Each press should be paired with a release, otherwise the key stays held until releaseAll.
     */
    fun key(key: KeyCode, down: Boolean)

    /**
     * Best-effort cleanup hook. Implementations should release any input
     * primitives they may have left in a "down" state (held mouse buttons,
     * pressed keys, etc.). Does nothing by default.
     */
    fun releaseAll() {}

    /**
     * Current absolute pointer position, in pixels.
     * Returns null when the backend can't query it.
     */
    fun pointerPosition(): Pair<Int, Int>?
}
