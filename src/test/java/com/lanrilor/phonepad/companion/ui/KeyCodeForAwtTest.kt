package com.lanrilor.phonepad.companion.ui

import com.lanrilor.phonepad.core.protocol.KeyCode
import java.awt.event.KeyEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class KeyCodeForAwtTest {
    @Test
    fun mapsAwtKeyCodes() {
        assertEquals(KeyCode.K, keyCodeForAwt(KeyEvent.VK_K))
        // Top-row digits map to DIGIT_n.
        assertEquals(KeyCode.DIGIT_7, keyCodeForAwt(KeyEvent.VK_7))
        assertEquals(KeyCode.F12, keyCodeForAwt(KeyEvent.VK_F12))
        assertEquals(KeyCode.ARROW_LEFT, keyCodeForAwt(KeyEvent.VK_LEFT))
        // Modifier keys map too, so they can appear in a captured combination.
        assertEquals(KeyCode.CTRL, keyCodeForAwt(KeyEvent.VK_CONTROL))
    }

    @Test
    fun unmappedKeyGivesNull() {
        // A key with no KeyCode counterpart gives null rather than a fallback.
        assertNull(keyCodeForAwt(KeyEvent.VK_PRINTSCREEN))
    }
}
