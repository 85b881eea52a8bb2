package com.lanrilor.phonepad.core.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Pointer, keyboard and whiteboard input sent by the phone; each is also a [Message] line. */
@Serializable
sealed interface InputEvent : Message {
    /** Relative motion in pixels. */
    @Serializable @SerialName("mouse_move") data class MouseMove(val dx: Float, val dy: Float) : InputEvent
    /** Position from 0 to 1 across the selected monitor. */
    @Serializable @SerialName("mouse_absolute") data class MouseAbsolute(val x: Float, val y: Float) : InputEvent
    /**
     * Carries no fields; it is encoded as just {"type":"left_click"}.
     */
    @Serializable @SerialName("left_click") data object LeftClick : InputEvent
    @Serializable @SerialName("right_click") data object RightClick : InputEvent
    @Serializable @SerialName("double_click") data object DoubleClick : InputEvent
    @Serializable @SerialName("mouse_down") data class MouseDown(val button: MouseButton) : InputEvent
    @Serializable @SerialName("mouse_up") data class MouseUp(val button: MouseButton) : InputEvent
    /** Wheel deltas; 40 units make one notch. */
    @Serializable @SerialName("scroll") data class Scroll(val dx: Float, val dy: Float) : InputEvent
    /**
     * Each press is two messages, down then up, so a combination can be sent as held modifiers
     * around a key.
     */
    @Serializable @SerialName("key_down") data class KeyDown(val key: KeyCode) : InputEvent
    @Serializable @SerialName("key_up") data class KeyUp(val key: KeyCode) : InputEvent
    /**
     * A stroke is this, then StrokePoint lines, then StrokeEnd. Without the field it draws rather
     * than erases.
     */
    @Serializable @SerialName("stroke_begin") data class StrokeBegin(val eraser: Boolean = false) : InputEvent
    /** Point from 0 to 1 across the whiteboard. */
    @Serializable @SerialName("stroke_point") data class StrokePoint(val x: Float, val y: Float) : InputEvent
    @Serializable @SerialName("stroke_end") data object StrokeEnd : InputEvent
}
