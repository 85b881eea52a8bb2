package com.lanrilor.phonepad.companion.input.mac

import com.lanrilor.phonepad.companion.input.TrackingInjector
import com.lanrilor.phonepad.companion.input.linux.AxisAccumulator
import com.lanrilor.phonepad.core.protocol.KeyCode
import com.lanrilor.phonepad.core.protocol.KeyCode.*
import com.lanrilor.phonepad.core.protocol.MouseButton
import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer
import com.sun.jna.Structure
import kotlin.math.roundToInt

/** macOS virtual key code (kVK_* in HIToolbox Events.h) of every [KeyCode]. */
internal val MAC_KEY_CODES: Map<KeyCode, Int> = mapOf(
    A to 0x00, S to 0x01, D to 0x02, F to 0x03, H to 0x04, G to 0x05, Z to 0x06, X to 0x07,
    C to 0x08, V to 0x09, B to 0x0B, Q to 0x0C, W to 0x0D, E to 0x0E, R to 0x0F, Y to 0x10,
    T to 0x11, O to 0x1F, U to 0x20, I to 0x22, P to 0x23, L to 0x25, J to 0x26, K to 0x28,
    N to 0x2D, M to 0x2E,
    DIGIT_1 to 0x12, DIGIT_2 to 0x13, DIGIT_3 to 0x14, DIGIT_4 to 0x15, DIGIT_6 to 0x16,
    DIGIT_5 to 0x17, DIGIT_9 to 0x19, DIGIT_7 to 0x1A, DIGIT_8 to 0x1C, DIGIT_0 to 0x1D,
    F1 to 0x7A, F2 to 0x78, F3 to 0x63, F4 to 0x76, F5 to 0x60, F6 to 0x61, F7 to 0x62,
    F8 to 0x64, F9 to 0x65, F10 to 0x6D, F11 to 0x67, F12 to 0x6F,
    ENTER to 0x24, TAB to 0x30, SPACE to 0x31, BACKSPACE to 0x33, ESCAPE to 0x35,
    DELETE to 0x75, HOME to 0x73, END to 0x77, PAGE_UP to 0x74, PAGE_DOWN to 0x79,
    ARROW_LEFT to 0x7B, ARROW_RIGHT to 0x7C, ARROW_DOWN to 0x7D, ARROW_UP to 0x7E,
    META to 0x37, SHIFT to 0x38, ALT to 0x3A, CTRL to 0x3B,
)

@Structure.FieldOrder("x", "y")
open class CGPoint(@JvmField var x: Double = 0.0, @JvmField var y: Double = 0.0) : Structure() {
    class ByValue(x: Double = 0.0, y: Double = 0.0) : CGPoint(x, y), Structure.ByValue
}

@Suppress("FunctionName")
internal interface CoreGraphics : Library {
    fun CGEventCreate(source: Pointer?): Pointer?
    fun CGEventGetLocation(event: Pointer): CGPoint.ByValue
    fun CGEventCreateMouseEvent(source: Pointer?, type: Int, position: CGPoint.ByValue, button: Int): Pointer?
    fun CGEventCreateKeyboardEvent(source: Pointer?, keyCode: Short, keyDown: Boolean): Pointer?
    fun CGEventCreateScrollWheelEvent2(
        source: Pointer?, units: Int, wheelCount: Int, wheel1: Int, wheel2: Int, wheel3: Int,
    ): Pointer?
    fun CGEventSetFlags(event: Pointer, flags: Long)
    fun CGEventSetIntegerValueField(event: Pointer, field: Int, value: Long)
    fun CGEventPost(tap: Int, event: Pointer)
}

/** Injection through CoreGraphics events posted at the HID level. */
class MacInputInjector : TrackingInjector() {
    private val cg = Native.load("CoreGraphics", CoreGraphics::class.java)
    private val cfRelease = NativeLibrary.getInstance("CoreFoundation").getFunction("CFRelease")
    private val axTrusted = NativeLibrary.getInstance("ApplicationServices").getFunction("AXIsProcessTrusted")
    private val vertical = AxisAccumulator(positiveButton = 1, negativeButton = -1)
    private val horizontal = AxisAccumulator(positiveButton = 1, negativeButton = -1)
    @Volatile private var flags = 0L
    private var clicks = 0
    private var lastDown = 0L

    override val platformName: String = "mac/coregraphics"
    // Without the Accessibility permission, posted events are silently dropped.
    override val statusMessage: String?
        get() = if (axTrusted.invoke(Byte::class.java, emptyArray()) != 0.toByte()) null
        else "mac: allow PhonePad Companion in System Settings → Privacy & Security → Accessibility"
    override val supported: Boolean get() = statusMessage == null

    override fun moveRelative(dxPixels: Int, dyPixels: Int) {
        val p = location()
        moveTo(p.x + dxPixels, p.y + dyPixels)
    }

    override fun moveTo(x: Int, y: Int) = moveTo(x.toDouble(), y.toDouble())

    private fun moveTo(x: Double, y: Double) {
        // While a button is held, motion is a drag of that button.
        val held = MouseButton.entries.firstOrNull { it in buttonsDown }
        val type = when (held) {
            null -> 5
            MouseButton.LEFT -> 6
            MouseButton.RIGHT -> 7
            MouseButton.MIDDLE -> 27
        }
        post(cg.CGEventCreateMouseEvent(null, type, CGPoint.ByValue(x, y), cgButton(held ?: MouseButton.LEFT)))
    }

    @Synchronized
    override fun sendButton(button: MouseButton, down: Boolean) {
        val type = when (button) {
            MouseButton.LEFT -> if (down) 1 else 2
            MouseButton.RIGHT -> if (down) 3 else 4
            MouseButton.MIDDLE -> if (down) 25 else 26
        }
        // Posted events carry no click count of their own; a press within 500 ms of the last one
        // continues it, so the dispatcher's two taps read as a double click.
        if (down) {
            val now = System.currentTimeMillis()
            clicks = if (now - lastDown < 500) clicks + 1 else 1
            lastDown = now
        }
        val event = cg.CGEventCreateMouseEvent(null, type, location(), cgButton(button))
        event?.let { cg.CGEventSetIntegerValueField(it, 1, clicks.toLong()) }
        post(event)
    }

    @Synchronized
    override fun scroll(notchesY: Float, notchesX: Float) {
        val lines = vertical.add(notchesY).sum()
        val columns = horizontal.add(notchesX).sum()
        if (lines != 0 || columns != 0) post(cg.CGEventCreateScrollWheelEvent2(null, 1, 2, lines, -columns, 0))
    }

    @Synchronized
    override fun sendKey(key: KeyCode, down: Boolean) {
        val mask = when (key) {
            SHIFT -> 0x20000L
            CTRL -> 0x40000L
            ALT -> 0x80000L
            META -> 0x100000L
            else -> 0L
        }
        flags = if (down) flags or mask else flags and mask.inv()
        post(cg.CGEventCreateKeyboardEvent(null, MAC_KEY_CODES.getValue(key).toShort(), down))
    }

    override fun pointerPosition(): Pair<Int, Int> = location().let { it.x.roundToInt() to it.y.roundToInt() }

    private fun location(): CGPoint.ByValue {
        val event = checkNotNull(cg.CGEventCreate(null)) { "CoreGraphics: cannot create event" }
        return cg.CGEventGetLocation(event).also { cfRelease.invokeVoid(arrayOf(event)) }
    }

    /** Posts [event] with the held modifiers (so shift-click and typed capitals work), then frees it. */
    private fun post(event: Pointer?) {
        checkNotNull(event) { "CoreGraphics: cannot create event" }
        cg.CGEventSetFlags(event, flags)
        cg.CGEventPost(0, event)
        cfRelease.invokeVoid(arrayOf(event))
    }

    private fun cgButton(button: MouseButton) = when (button) {
        MouseButton.LEFT -> 0
        MouseButton.RIGHT -> 1
        MouseButton.MIDDLE -> 2
    }
}
