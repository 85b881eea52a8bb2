package com.lanrilor.phonepad.companion.ui

import androidx.compose.ui.window.FrameWindowScope

/** Bring the window forward and give it keyboard focus. */
fun focusWindowEffect(windowScope: FrameWindowScope) {
    // Raising alone may not move keyboard input, so focus is requested after the window comes
    // forward.
    windowScope.window.toFront()
    windowScope.window.requestFocus()
}
