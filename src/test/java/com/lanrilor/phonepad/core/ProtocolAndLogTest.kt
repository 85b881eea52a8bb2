package com.lanrilor.phonepad.core

import com.lanrilor.phonepad.core.logging.LogLevel
import com.lanrilor.phonepad.core.logging.PhonePadLog
import com.lanrilor.phonepad.core.protocol.FlowDefinition
import com.lanrilor.phonepad.core.protocol.FlowStep
import com.lanrilor.phonepad.core.protocol.InputEvent
import com.lanrilor.phonepad.core.protocol.KeyCode
import com.lanrilor.phonepad.core.protocol.Message
import com.lanrilor.phonepad.core.protocol.MouseButton
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ProtocolAndLogTest {
    @Test
    fun `messages are one JSON object with a type, and round trip`() {
        // A whole number such as -2 still decodes into a float field.
        assertEquals(InputEvent.MouseMove(1.5f, -2f), Message.decode("""{"type":"mouse_move","dx":1.5,"dy":-2}"""))
        assertEquals(InputEvent.LeftClick, Message.decode("""{"type":"left_click"}"""))
        // Enums are written by name, and encode emits exactly this text with no extra fields.
        assertEquals("""{"type":"mouse_down","button":"MIDDLE"}""", InputEvent.MouseDown(MouseButton.MIDDLE).encode())
        // Round trips cover optional fields, nested lists and a message with no fields.
        listOf(
            Message.Hello("d1", "Pixel", token = "t"),
            Message.KeyCaptured(listOf(KeyCode.CTRL), KeyCode.F5),
            Message.RunFlow(FlowDefinition("f", "Build", listOf(FlowStep("s", "Step 1", "make", "/tmp")), runInParallel = true)),
            InputEvent.StrokeEnd,
        ).forEach { assertEquals(it, Message.decode(it.encode())) }
    }

    @Test
    fun `log lines under the minimum level are dropped`() {
        // Before install there is no sink, so this line is discarded without error.
        PhonePadLog.i("Test", "before install goes nowhere")
        val lines = mutableListOf<String>()
        // The sink receives the throwable, or null when none is passed.
        PhonePadLog.install(sink = { level, tag, message, throwable -> lines += "$level $tag $message ${throwable?.message}" }, minimumLevel = LogLevel.WARN)
        PhonePadLog.i("Test", "dropped")
        PhonePadLog.w("Test", "kept")
        PhonePadLog.e("Test", "failed", IllegalStateException("boom"))
        // INFO is below WARN and dropped; ERROR is above and kept.
        assertEquals(listOf("WARN Test kept null", "ERROR Test failed boom"), lines)
    }
}
