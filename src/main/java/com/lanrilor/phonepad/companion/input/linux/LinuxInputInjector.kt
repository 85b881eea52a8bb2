package com.lanrilor.phonepad.companion.input.linux

import com.lanrilor.phonepad.companion.input.InputInjector
import com.lanrilor.phonepad.core.protocol.KeyCode
import com.lanrilor.phonepad.core.protocol.MouseButton

// SKELETON: to be written (issue 5).
class LinuxInputInjector : InputInjector {
    override val platformName: String = "linux/xdotool"
    override val supported: Boolean = false
    override val statusMessage: String = "linux/xdotool: not written yet"
    override fun moveRelative(dxPixels: Int, dyPixels: Int) = Unit
    override fun moveAbsolute(nx: Float, ny: Float, monitorIndex: Int) = Unit
    override fun button(button: MouseButton, down: Boolean) = Unit
    override fun scroll(notchesY: Float, notchesX: Float) = Unit
    override fun key(key: KeyCode, down: Boolean) = Unit
    override fun pointerPosition(): Pair<Int, Int>? = null
}
