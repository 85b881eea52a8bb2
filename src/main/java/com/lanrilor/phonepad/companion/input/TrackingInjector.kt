package com.lanrilor.phonepad.companion.input

import com.lanrilor.phonepad.core.protocol.KeyCode
import com.lanrilor.phonepad.core.protocol.MouseButton
import java.util.concurrent.ConcurrentHashMap

/**
 * Base of the platform backends: remembers which buttons and keys are down so [releaseAll] can
 * let them go, and turns [moveAbsolute] into a pixel point through [monitorPoint].
 */
abstract class TrackingInjector : InputInjector {
    protected val buttonsDown: MutableSet<MouseButton> = ConcurrentHashMap.newKeySet()
    private val keysDown: MutableSet<KeyCode> = ConcurrentHashMap.newKeySet()

    protected abstract fun moveTo(x: Int, y: Int)
    protected abstract fun sendButton(button: MouseButton, down: Boolean)
    protected abstract fun sendKey(key: KeyCode, down: Boolean)

    override fun moveAbsolute(nx: Float, ny: Float, monitorIndex: Int) {
        val p = monitorPoint(nx, ny, monitorIndex, monitorBounds())
        moveTo(p.x, p.y)
    }

    override fun button(button: MouseButton, down: Boolean) {
        sendButton(button, down)
        if (down) buttonsDown += button else buttonsDown -= button
    }

    override fun key(key: KeyCode, down: Boolean) {
        sendKey(key, down)
        if (down) keysDown += key else keysDown -= key
    }

    override fun releaseAll() {
        keysDown.toList().forEach { runCatching { key(it, false) } }
        buttonsDown.toList().forEach { runCatching { button(it, false) } }
    }
}
