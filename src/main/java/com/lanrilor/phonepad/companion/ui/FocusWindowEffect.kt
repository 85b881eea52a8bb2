package com.lanrilor.phonepad.companion.ui

import androidx.compose.ui.window.FrameWindowScope

/** Bring the window forward and give it keyboard focus. */
fun focusWindowEffect(windowScope: FrameWindowScope) {
    // Raising alone may not move keyboard input, so focus is requested after the window comes
    // forward. It goes to the window's content: focusing the frame itself would leave Compose
    // without key events.
    windowScope.window.toFront()
    windowScope.window.mostRecentFocusOwner?.requestFocus()
}
