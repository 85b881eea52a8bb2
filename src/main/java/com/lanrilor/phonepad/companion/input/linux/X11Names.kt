package com.lanrilor.phonepad.companion.input.linux

import com.lanrilor.phonepad.core.protocol.KeyCode
import com.lanrilor.phonepad.core.protocol.MouseButton

/** X keysym name of every [KeyCode], shared by the XTest and xdotool backends. */
internal val X_KEYSYM_NAMES: Map<KeyCode, String> = KeyCode.entries.associateWith {
    when {
        it.name.length == 1 -> it.name.lowercase()
        it.name.startsWith("DIGIT_") -> it.name.takeLast(1)
        it.name.matches(Regex("F\\d+")) -> it.name
        else -> when (it) {
            KeyCode.ENTER -> "Return"
            KeyCode.ESCAPE -> "Escape"
            KeyCode.TAB -> "Tab"
            KeyCode.SPACE -> "space"
            KeyCode.BACKSPACE -> "BackSpace"
            KeyCode.DELETE -> "Delete"
            KeyCode.HOME -> "Home"
            KeyCode.END -> "End"
            KeyCode.PAGE_UP -> "Prior"
            KeyCode.PAGE_DOWN -> "Next"
            KeyCode.ARROW_UP -> "Up"
            KeyCode.ARROW_DOWN -> "Down"
            KeyCode.ARROW_LEFT -> "Left"
            KeyCode.ARROW_RIGHT -> "Right"
            KeyCode.SHIFT -> "Shift_L"
            KeyCode.CTRL -> "Control_L"
            KeyCode.ALT -> "Alt_L"
            KeyCode.META -> "Super_L"
            else -> error("no keysym for $it")
        }
    }
}

internal fun xButton(button: MouseButton): Int = when (button) {
    MouseButton.LEFT -> 1
    MouseButton.MIDDLE -> 2
    MouseButton.RIGHT -> 3
}

/** Turns fractional notches into X wheel button clicks: 4 up, 5 down, 6 left, 7 right. */
internal class XWheel {
    private val vertical = AxisAccumulator(positiveButton = 4, negativeButton = 5)
    private val horizontal = AxisAccumulator(positiveButton = 7, negativeButton = 6)

    fun clicks(notchesY: Float, notchesX: Float): List<Int> = vertical.add(notchesY) + horizontal.add(notchesX)
}
