package com.lanrilor.phonepad.companion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState
import com.lanrilor.phonepad.core.protocol.KeyCode
import java.awt.event.KeyEvent as AwtKey
import kotlinx.coroutines.delay

/**
 * Records one non-modifier key together with the modifiers held when it went down. A later press
 * replaces the earlier one. Confirm hands the combination to onConfirm, while Cancel or closing
 * calls onCancel.
 */
@Composable
fun KeyCaptureWindow(
    isVisible: Boolean,
    isDarkMode: Boolean,
    onConfirm: (modifiers: List<KeyCode>, key: KeyCode) -> Unit,
    onCancel: () -> Unit,
) {
    // Returning before remember means each opening starts with nothing recorded.
    if (!isVisible) return
    // Null until a key is pressed, which keeps Confirm disabled.
    var captured by remember { mutableStateOf<Pair<List<KeyCode>, KeyCode>?>(null) }
    Window(
        onCloseRequest = onCancel,
        title = "PhonePad — Capture Keys",
        state = rememberWindowState(position = WindowPosition(Alignment.Center), width = 420.dp, height = 220.dp),
        // Every key goes to the capture, so a focused button never takes Enter or Space.
        onPreviewKeyEvent = { event ->
            val key = event.awtEventOrNull?.keyCode?.let(::keyCodeForAwt)
            if (event.type == KeyEventType.KeyDown && key != null && !key.isModifier) {
                // Modifier presses alone record nothing and count only as held at the main key's
                // press. Key-up events and unmapped keys are ignored but still consumed.
                val held = listOf(
                    KeyCode.CTRL to event.isCtrlPressed,
                    KeyCode.SHIFT to event.isShiftPressed,
                    KeyCode.ALT to event.isAltPressed,
                    KeyCode.META to event.isMetaPressed,
                )
                // The list order fixes the result as Ctrl, Shift, Alt, Meta, whatever order they
                // were pressed in.
                captured = held.filter { it.second }.map { it.first } to key
            }
            true
        },
    ) {
        // Runs once per opening, because a hidden window leaves composition. If that happens
        // first, the poll is cancelled with it.
        LaunchedEffect(Unit) {
            // The window is shown only after its first composition, and focus needs a shown window.
            while (!window.isShowing) delay(10)
            focusWindowEffect(this@Window)
        }
        PhonePadDesktopTheme(darkTheme = isDarkMode) {
            Surface(modifier = Modifier.fillMaxSize()) {
                Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    Text("Press a key combination", style = MaterialTheme.typography.titleMedium)
                    Text(
                        captured?.let { (mods, key) -> (mods + key).joinToString(" + ", transform = ::keyLabel) } ?: "…",
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End)) {
                        OutlinedButton(onClick = onCancel) { Text("Cancel") }
                        Button(
                            enabled = captured != null,
                            onClick = { captured?.let { (mods, key) -> onConfirm(mods, key) } },
                        ) { Text("Confirm") }
                    }
                }
            }
        }
    }
}

/** "CTRL" → "Ctrl", "DIGIT_7" → "7", "PAGE_UP" → "Page Up". */
private fun keyLabel(key: KeyCode): String =
    key.name.removePrefix("DIGIT_").split('_').joinToString(" ") { it.lowercase().replaceFirstChar(Char::uppercase) }

/** The [KeyCode] for an AWT virtual key code (java.awt.event.KeyEvent.VK_*), or null when there is none. */
internal fun keyCodeForAwt(vk: Int): KeyCode? = when (vk) {
    in AwtKey.VK_A..AwtKey.VK_Z -> KeyCode.entries[KeyCode.A.ordinal + vk - AwtKey.VK_A]
    in AwtKey.VK_0..AwtKey.VK_9 -> KeyCode.entries[KeyCode.DIGIT_0.ordinal + vk - AwtKey.VK_0]
    in AwtKey.VK_F1..AwtKey.VK_F12 -> KeyCode.entries[KeyCode.F1.ordinal + vk - AwtKey.VK_F1]
    // The three ranges above index KeyCode by ordinal, so A..Z, DIGIT_0..DIGIT_9 and F1..F12 must
    // stay contiguous and in order. For example, VK_C is VK_A + 2, which gives entries[A.ordinal +
    // 2], that is C.
    AwtKey.VK_ENTER -> KeyCode.ENTER
    AwtKey.VK_ESCAPE -> KeyCode.ESCAPE
    AwtKey.VK_TAB -> KeyCode.TAB
    AwtKey.VK_SPACE -> KeyCode.SPACE
    AwtKey.VK_BACK_SPACE -> KeyCode.BACKSPACE
    AwtKey.VK_DELETE -> KeyCode.DELETE
    AwtKey.VK_HOME -> KeyCode.HOME
    AwtKey.VK_END -> KeyCode.END
    AwtKey.VK_PAGE_UP -> KeyCode.PAGE_UP
    AwtKey.VK_PAGE_DOWN -> KeyCode.PAGE_DOWN
    AwtKey.VK_UP -> KeyCode.ARROW_UP
    AwtKey.VK_DOWN -> KeyCode.ARROW_DOWN
    AwtKey.VK_LEFT -> KeyCode.ARROW_LEFT
    AwtKey.VK_RIGHT -> KeyCode.ARROW_RIGHT
    // Modifiers are mapped too, so that isModifier can filter them out of a capture.
    AwtKey.VK_SHIFT -> KeyCode.SHIFT
    AwtKey.VK_CONTROL -> KeyCode.CTRL
    AwtKey.VK_ALT -> KeyCode.ALT
    // Both AWT codes for the OS key become META.
    AwtKey.VK_META, AwtKey.VK_WINDOWS -> KeyCode.META
    else -> null
}
