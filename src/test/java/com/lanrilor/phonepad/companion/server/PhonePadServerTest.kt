package com.lanrilor.phonepad.companion.server

import com.lanrilor.phonepad.companion.input.InputInjector
import com.lanrilor.phonepad.companion.pairing.PairingRegistry
import com.lanrilor.phonepad.companion.state.AppState
import com.lanrilor.phonepad.core.protocol.FlowDefinition
import com.lanrilor.phonepad.core.protocol.FlowStep
import com.lanrilor.phonepad.core.protocol.InputEvent
import com.lanrilor.phonepad.core.protocol.KeyCode
import com.lanrilor.phonepad.core.protocol.Message
import com.lanrilor.phonepad.core.protocol.MouseButton
import java.io.File
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PhonePadServerTest {
    @TempDir
    lateinit var dir: File

    /**
     * Server threads append while the test thread reads, so the list must tolerate concurrent
     * access.
     */
    private val calls = CopyOnWriteArrayList<String>()
    /**
     * Each injector call is recorded as text so assertions can match it as a string.
     */
    private val injector = object : InputInjector {
        override val platformName = "test"
        override fun moveRelative(dxPixels: Int, dyPixels: Int) { calls += "move $dxPixels $dyPixels" }
        override fun moveAbsolute(nx: Float, ny: Float, monitorIndex: Int) { calls += "abs $nx $ny $monitorIndex" }
        override fun button(button: MouseButton, down: Boolean) { calls += "button $button $down" }
        override fun scroll(notchesY: Float, notchesX: Float) { calls += "scroll $notchesY $notchesX" }
        override fun key(key: KeyCode, down: Boolean) { calls += "key $key $down" }
        override fun releaseAll() { calls += "releaseAll" }
        override fun pointerPosition(): Pair<Int, Int>? = null
    }
    /**
     * Lazy because the temp directory is injected after construction; an eager initializer would
     * read dir too early.
     */
    private val registry by lazy { PairingRegistry(dir) }
    private val server by lazy { PhonePadServer(registry, injectorProvider = { injector }) }

    private inner class Phone(hello: Message.Hello) : AutoCloseable {
        /**
         * AppState.port holds the port actually bound, which matters after start(0). The timeout
         * makes a missing reply fail the test instead of hanging it.
         */
        private val socket = Socket("127.0.0.1", AppState.port).apply { soTimeout = 10_000 }
        private val reader = socket.getInputStream().bufferedReader()
        private val writer = socket.getOutputStream().bufferedWriter()
        val auth: Message.AuthResult

        /**
         * The server's first line after Hello is the AuthResult, so the constructor reads it
         * before anything else.
         */
        init {
            send(hello)
            auth = receive() as Message.AuthResult
        }

        fun send(message: Message) {
            // One JSON message per line; the newline frames it.
            writer.write(message.encode() + "\n")
            writer.flush()
        }

        /**
         * Null means the server closed the connection.
         */
        fun receive(): Message? = reader.readLine()?.let(Message::decode)

        override fun close() = socket.close()
    }

    /**
     * Polls every 10 ms for up to 10 s; the failure text includes the recorded calls.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out; calls: $calls" }
            Thread.sleep(10)
        }
    }

    private fun pairedPhone() = Phone(Message.Hello("phone-1", "Pixel", token = registry.currentToken()))

    /**
     * Stopping after each test frees the port and resets AppState for the next one.
     */
    @AfterEach
    fun tearDown() = server.stop()

    @Test
    fun `pairs with the token, reconnects with its key, refuses and rate-limits wrong tokens`() {
        // Port 0 lets the system pick a free port.
        assertTrue(server.start(0))
        val key = pairedPhone().use { phone ->
            assertEquals("accepted", phone.auth.outcome)
            phone.auth.deviceKey!!
        }
        assertEquals(listOf("Pixel"), registry.devices().map { it.name })
        Phone(Message.Hello("phone-1", "Pixel", deviceKey = key)).use { assertEquals(Message.AuthResult("accepted", key), it.auth) }
        Phone(Message.Hello("phone-2", "Other", token = "wrong")).use { phone ->
            assertEquals("rejected", phone.auth.outcome)
            assertNull(phone.receive(), "a rejected connection is closed")
        }
        // Four more wrong tokens make five rejects, which trips the lock, so the right token is
        // refused next.
        repeat(4) { Phone(Message.Hello("phone-2", "Other", token = "wrong")).close() }
        pairedPhone().use { assertEquals("rate_limited", it.auth.outcome) }
    }

    @Test
    fun `input reaches the injector and strokes reach the canvas until the phone leaves`() {
        assertTrue(server.start(0))
        // AppState is shared across tests, so strokes from earlier runs are cleared.
        AppState.strokes.clear()
        pairedPhone().use { phone ->
            waitFor { AppState.connectedDeviceName.value == "Pixel" }
            phone.send(Message.Rename("Desk phone"))
            listOf(
                InputEvent.MouseMove(10f, -4f), InputEvent.LeftClick, InputEvent.Scroll(0f, 80f),
                InputEvent.KeyDown(KeyCode.A), InputEvent.KeyUp(KeyCode.A),
                InputEvent.StrokeBegin(), InputEvent.StrokePoint(0.25f, 0.5f), InputEvent.StrokePoint(0.5f, 0.5f), InputEvent.StrokeEnd,
            ).forEach(phone::send)
            // The key release is the last injector call sent, and both stroke points must land in
            // one stroke.
            waitFor { "key A false" in calls && AppState.strokes.firstOrNull()?.points?.size == 2 }
            // A move may arrive as several calls, so the x parts are summed.
            val movedX = { calls.filter { it.startsWith("move") }.sumOf { it.split(" ")[1].toInt() } }
            waitFor { movedX() == 10 }
            // A sub-pixel rest is settled as one last pixel, and the next move starts from zero.
            phone.send(InputEvent.MouseMove(0.6f, 0f))
            waitFor { movedX() == 11 }
            phone.send(InputEvent.MouseMove(1f, 0f))
            waitFor { movedX() == 12 }
            assertEquals("Desk phone", AppState.connectedDeviceName.value)
            // LeftClick arrives as a press and a release; Scroll(0, 80) arrives as 2 vertical
            // notches.
            assertTrue(calls.containsAll(listOf("button LEFT true", "button LEFT false", "scroll 2.0 0.0", "key A true")), "$calls")
        }
        // Closing the socket must clear the connected name and release any held input.
        waitFor { AppState.connectedDeviceName.value == null && "releaseAll" in calls }
    }

    @Test
    fun `key capture and flow builder answers go back to the phone and close their windows`() {
        assertTrue(server.start(0))
        pairedPhone().use { phone ->
            phone.send(Message.CaptureKey)
            waitFor { AppState.keyCaptureVisible.value }
            // Invoking the callback as the window would; the answer must reach the phone and the
            // window must close.
            AppState.onConfirmKeyCapture!!(listOf(KeyCode.CTRL, KeyCode.SHIFT), KeyCode.K)
            assertEquals(Message.KeyCaptured(listOf(KeyCode.CTRL, KeyCode.SHIFT), KeyCode.K), phone.receive())
            assertFalse(AppState.keyCaptureVisible.value)

            phone.send(Message.CreateFlow)
            waitFor { AppState.flowBuilderVisible.value }
            // Cancelling also answers the phone and closes the window.
            AppState.onCancelFlowBuilder!!()
            assertEquals(Message.FlowCancelled, phone.receive())
            assertFalse(AppState.flowBuilderVisible.value)
        }
    }

    @Test
    fun `a flow's output lines and exit codes come back, a failing step's too`() {
        assertTrue(server.start(0))
        pairedPhone().use { phone ->
            val steps = listOf(
                FlowStep("s1", "Step 1", "echo one; echo two", workingDirectory = dir.path),
                FlowStep("s2", "Step 2", "echo oops >&2; exit 3"),
            )
            // Steps run in order: each step's lines, stderr included, come before its exit code.
            phone.send(Message.RunFlow(FlowDefinition("f", "Two steps", steps)))
            assertEquals(
                listOf(
                    Message.FlowOutput("f", "s1", "one"), Message.FlowOutput("f", "s1", "two"), Message.StepFinished("f", "s1", 0),
                    Message.FlowOutput("f", "s2", "oops"), Message.StepFinished("f", "s2", 3),
                ),
                List(5) { phone.receive() },
            )
        }
    }

    @Test
    fun `a bound port fails to start, and start works again after stop`() {
        assertTrue(server.start(0))
        val port = AppState.port
        // A taken port makes start return false rather than throw.
        assertFalse(PhonePadServer(registry) { injector }.start(port))
        server.stop()
        assertFalse(AppState.running.value)
        // The same port can be bound again right after stop.
        assertTrue(server.start(port))
        assertTrue(AppState.running.value)
        pairedPhone().use { assertEquals("accepted", it.auth.outcome) }
    }
}
