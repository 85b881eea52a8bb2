package com.lanrilor.phonepad.companion.input.linux

import com.lanrilor.phonepad.companion.input.TrackingInjector
import com.lanrilor.phonepad.core.protocol.KeyCode
import com.lanrilor.phonepad.core.protocol.MouseButton
import com.sun.jna.NativeLong
import com.sun.jna.platform.unix.X11
import com.sun.jna.ptr.IntByReference

/**
 * In-process X11 injection through the XTEST extension. Calls come from the dispatcher and the
 * move interpolator's thread, so every use of the shared Display is synchronized.
 */
class LinuxXTestInjector : TrackingInjector() {
    private val x11 = X11.INSTANCE
    private val xtest = X11.XTest.INSTANCE
    private val display: X11.Display? = x11.XOpenDisplay(null)
    private val wheel = XWheel()
    private val keycodes = HashMap<KeyCode, Int>()
    private val now = NativeLong(0)

    override val platformName: String = "linux/xtest"
    override val statusMessage: String? = when {
        display == null -> "XTest: cannot open display"
        !xtest.XTestQueryExtension(display, int(), int(), int(), int()) ->
            "XTest: display has no XTEST extension".also { x11.XCloseDisplay(display) }
        else -> null
    }
    override val supported: Boolean = statusMessage == null

    @Synchronized
    override fun moveRelative(dxPixels: Int, dyPixels: Int) =
        send { xtest.XTestFakeRelativeMotionEvent(it, dxPixels, dyPixels, now) }

    @Synchronized
    override fun moveTo(x: Int, y: Int) = send { xtest.XTestFakeMotionEvent(it, -1, x, y, now) }

    @Synchronized
    override fun sendButton(button: MouseButton, down: Boolean) =
        send { xtest.XTestFakeButtonEvent(it, xButton(button), down, now) }

    @Synchronized
    override fun scroll(notchesY: Float, notchesX: Float) = send { d ->
        wheel.clicks(notchesY, notchesX).forEach {
            xtest.XTestFakeButtonEvent(d, it, true, now)
            xtest.XTestFakeButtonEvent(d, it, false, now)
        }
    }

    @Synchronized
    override fun sendKey(key: KeyCode, down: Boolean) = send { d ->
        val code = keycodes.getOrPut(key) {
            val name = X_KEYSYM_NAMES.getValue(key)
            (x11.XKeysymToKeycode(d, x11.XStringToKeysym(name)).toInt() and 0xFF)
                .takeIf { it != 0 } ?: error("XTest: no keycode for keysym $name")
        }
        xtest.XTestFakeKeyEvent(d, code, down, now)
    }

    @Synchronized
    override fun pointerPosition(): Pair<Int, Int>? {
        val d = display ?: return null
        val x = int()
        val y = int()
        val ok = x11.XQueryPointer(
            d, x11.XDefaultRootWindow(d), X11.WindowByReference(), X11.WindowByReference(),
            x, y, int(), int(), int(),
        )
        return if (ok) x.value to y.value else null
    }

    private inline fun send(block: (X11.Display) -> Unit) {
        val d = checkNotNull(display) { statusMessage.toString() }
        block(d)
        x11.XFlush(d)
    }

    private fun int() = IntByReference()
}
