package com.lanrilor.phonepad.companion.input

import com.lanrilor.phonepad.companion.input.linux.XWheel
import com.lanrilor.phonepad.companion.input.linux.X_KEYSYM_NAMES
import com.lanrilor.phonepad.companion.input.linux.xButton
import com.lanrilor.phonepad.companion.input.mac.MAC_KEY_CODES
import com.lanrilor.phonepad.companion.input.win.WINDOWS_VK
import com.lanrilor.phonepad.core.protocol.KeyCode
import com.lanrilor.phonepad.core.protocol.MouseButton
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Assertions.assertEquals

class InputMappingTest {
    /**
     * The table must cover every KeyCode, and no two keys may share a code.
     */
    private fun <V> assertTotalAndDistinct(table: Map<KeyCode, V>) {
        assertEquals(KeyCode.entries.toSet(), table.keys)
        assertEquals(table.size, table.values.toSet().size)
    }

    @Test
    fun everyKeyHasADistinctCodeInEachBackend() {
        assertTotalAndDistinct(X_KEYSYM_NAMES)
        // Each value pairs a key code with a flag; the flag marks the keys listed in the extended
        // check below.
        assertTotalAndDistinct(WINDOWS_VK.mapValues { it.value.first })
        assertTotalAndDistinct(MAC_KEY_CODES)
        val samples = listOf(KeyCode.A, KeyCode.DIGIT_5, KeyCode.F12, KeyCode.PAGE_UP, KeyCode.META)
        assertEquals(listOf("a", "5", "F12", "Prior", "Super_L"), samples.map(X_KEYSYM_NAMES::getValue))
        // The expected codes line up with samples, in order.
        assertEquals(listOf(0x41, 0x35, 0x7B, 0x21, 0x5B), samples.map { WINDOWS_VK.getValue(it).first })
        val extended = WINDOWS_VK.filterValues { it.second }.keys.map { it.name }.sorted()
        assertEquals(
            listOf("ARROW_DOWN", "ARROW_LEFT", "ARROW_RIGHT", "ARROW_UP", "DELETE", "END", "HOME", "META", "PAGE_DOWN", "PAGE_UP"),
            extended,
        )
    }

    @Test
    fun mouseButtonsMapToXButtons() {
        // The list is in LEFT, MIDDLE, RIGHT order to line up with X buttons 1, 2 and 3.
        assertEquals(listOf(1, 2, 3), listOf(MouseButton.LEFT, MouseButton.MIDDLE, MouseButton.RIGHT).map(::xButton))
    }

    @Test
    fun fractionalNotchesBecomeWholeWheelClicks() {
        val wheel = XWheel()
        // Fractions carry over: the 0.4 left here brings the next 0.7 to 1.1, which is one click
        // of button 4. Negative dy gives button 5, and dx gives 7 one way and 6 the other.
        assertEquals(emptyList<Int>(), wheel.clicks(0.4f, 0f))
        assertEquals(listOf(4), wheel.clicks(0.7f, 0f))
        assertEquals(listOf(5, 5), wheel.clicks(-2.2f, 0f))
        assertEquals(listOf(7, 6), wheel.clicks(0f, 1f) + wheel.clicks(0f, -1f))
    }
}
