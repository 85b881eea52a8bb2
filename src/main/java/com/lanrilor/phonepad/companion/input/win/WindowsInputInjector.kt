package com.lanrilor.phonepad.companion.input.win

import com.lanrilor.phonepad.companion.input.TrackingInjector
import com.lanrilor.phonepad.companion.input.monitorBounds
import com.lanrilor.phonepad.core.protocol.KeyCode
import com.lanrilor.phonepad.core.protocol.MouseButton
import com.sun.jna.Native
import com.sun.jna.platform.win32.User32
import com.sun.jna.platform.win32.WinDef.DWORD
import com.sun.jna.platform.win32.WinDef.LONG
import com.sun.jna.platform.win32.WinDef.POINT
import com.sun.jna.platform.win32.WinDef.WORD
import com.sun.jna.platform.win32.WinUser.INPUT
import com.sun.jna.platform.win32.WinUser.KEYBDINPUT
import com.sun.jna.platform.win32.WinUser.MOUSEINPUT
import java.awt.Rectangle
import kotlin.math.roundToInt

/** Virtual-key code of every [KeyCode], and whether it needs KEYEVENTF_EXTENDEDKEY. */
internal val WINDOWS_VK: Map<KeyCode, Pair<Int, Boolean>> = KeyCode.entries.associateWith {
    when {
        it.name.length == 1 -> it.name[0].code to false
        it.name.startsWith("DIGIT_") -> it.name.last().code to false
        it.name.matches(Regex("F\\d+")) -> 0x6F + it.name.drop(1).toInt() to false
        else -> when (it) {
            KeyCode.ENTER -> 0x0D to false
            KeyCode.ESCAPE -> 0x1B to false
            KeyCode.TAB -> 0x09 to false
            KeyCode.SPACE -> 0x20 to false
            KeyCode.BACKSPACE -> 0x08 to false
            KeyCode.DELETE -> 0x2E to true
            KeyCode.HOME -> 0x24 to true
            KeyCode.END -> 0x23 to true
            KeyCode.PAGE_UP -> 0x21 to true
            KeyCode.PAGE_DOWN -> 0x22 to true
            KeyCode.ARROW_UP -> 0x26 to true
            KeyCode.ARROW_DOWN -> 0x28 to true
            KeyCode.ARROW_LEFT -> 0x25 to true
            KeyCode.ARROW_RIGHT -> 0x27 to true
            KeyCode.SHIFT -> 0xA0 to false
            KeyCode.CTRL -> 0xA2 to false
            KeyCode.ALT -> 0xA4 to false
            KeyCode.META -> 0x5B to true
            else -> error("no virtual key for $it")
        }
    }
}

/** Injection through Win32 SendInput. */
class WindowsInputInjector : TrackingInjector() {
    private val user32 = User32.INSTANCE

    override val platformName: String = "windows/sendinput"

    override fun moveRelative(dxPixels: Int, dyPixels: Int) = mouse(MOVE, dxPixels, dyPixels)

    override fun moveTo(x: Int, y: Int) {
        // Absolute input spans 0..65535 across the virtual desktop, the union of all monitors.
        val desk = monitorBounds().reduce(Rectangle::union)
        fun norm(v: Int, size: Int) = (v * 65535.0 / (size - 1).coerceAtLeast(1)).roundToInt()
        mouse(MOVE or ABSOLUTE or VIRTUALDESK, norm(x - desk.x, desk.width), norm(y - desk.y, desk.height))
    }

    override fun sendButton(button: MouseButton, down: Boolean) = mouse(
        when (button) {
            MouseButton.LEFT -> if (down) 0x0002 else 0x0004
            MouseButton.RIGHT -> if (down) 0x0008 else 0x0010
            MouseButton.MIDDLE -> if (down) 0x0020 else 0x0040
        },
    )

    override fun scroll(notchesY: Float, notchesX: Float) {
        // 120 per notch, so fractional notches go straight through as wheel data.
        if (notchesY != 0f) mouse(WHEEL, data = (notchesY * 120).roundToInt())
        if (notchesX != 0f) mouse(HWHEEL, data = (notchesX * 120).roundToInt())
    }

    override fun sendKey(key: KeyCode, down: Boolean) {
        val (vk, extended) = WINDOWS_VK.getValue(key)
        send(INPUT.INPUT_KEYBOARD) {
            setType(KEYBDINPUT::class.java)
            ki.wVk = WORD(vk.toLong())
            ki.dwFlags = DWORD(
                (if (extended) KEYBDINPUT.KEYEVENTF_EXTENDEDKEY else 0).toLong() or
                    (if (down) 0L else KEYBDINPUT.KEYEVENTF_KEYUP.toLong()),
            )
        }
    }

    override fun pointerPosition(): Pair<Int, Int>? = POINT().let { if (user32.GetCursorPos(it)) it.x to it.y else null }

    private fun mouse(flags: Int, dx: Int = 0, dy: Int = 0, data: Int = 0) = send(INPUT.INPUT_MOUSE) {
        setType(MOUSEINPUT::class.java)
        mi.dx = LONG(dx.toLong())
        mi.dy = LONG(dy.toLong())
        mi.mouseData = DWORD(data.toLong() and 0xFFFFFFFFL)
        mi.dwFlags = DWORD(flags.toLong())
    }

    private fun send(type: Int, fill: INPUT.INPUT_UNION.() -> Unit) {
        val input = INPUT()
        input.type = DWORD(type.toLong())
        input.input.fill()
        val sent = user32.SendInput(DWORD(1), arrayOf(input), input.size())
        check(sent.toInt() == 1) { "SendInput failed (error ${Native.getLastError()})" }
    }

    private companion object {
        const val MOVE = 0x0001
        const val WHEEL = 0x0800
        const val HWHEEL = 0x1000
        const val VIRTUALDESK = 0x4000
        const val ABSOLUTE = 0x8000
    }
}
