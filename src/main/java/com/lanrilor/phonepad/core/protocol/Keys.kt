package com.lanrilor.phonepad.core.protocol

import kotlinx.serialization.Serializable

/**
 * Serialized by constant name, so renaming a constant breaks the wire format with the phone.
 */
@Serializable
enum class MouseButton { LEFT, RIGHT, MIDDLE }

/** The keys a phone can send and the key-capture window can record; the last four are modifiers. */
@Serializable
enum class KeyCode {
    /**
     * Order matters: keyCodeForAwt indexes entries by ordinal from A, DIGIT_0 and F1.
     */
    A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z,
    DIGIT_0, DIGIT_1, DIGIT_2, DIGIT_3, DIGIT_4, DIGIT_5, DIGIT_6, DIGIT_7, DIGIT_8, DIGIT_9,
    F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12,
    ENTER, ESCAPE, TAB, SPACE, BACKSPACE, DELETE, HOME, END, PAGE_UP, PAGE_DOWN,
    ARROW_UP, ARROW_DOWN, ARROW_LEFT, ARROW_RIGHT,
    SHIFT, CTRL, ALT, META;

    /**
     * The modifiers are the four constants that close the enum.
     */
    val isModifier: Boolean get() = this == SHIFT || this == CTRL || this == ALT || this == META
}
