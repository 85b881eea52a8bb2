package com.lanrilor.phonepad.companion.ui

import androidx.compose.runtime.Composable
import com.lanrilor.phonepad.core.protocol.KeyCode

// SKELETON: to be written (issue 4).
@Composable
fun KeyCaptureWindow(
    isVisible: Boolean,
    isDarkMode: Boolean,
    onConfirm: (modifiers: List<KeyCode>, key: KeyCode) -> Unit,
    onCancel: () -> Unit,
) {
}
