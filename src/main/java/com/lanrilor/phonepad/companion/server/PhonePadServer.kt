package com.lanrilor.phonepad.companion.server

import com.lanrilor.phonepad.companion.input.InputInjector
import com.lanrilor.phonepad.companion.pairing.AuthOutcome
import com.lanrilor.phonepad.companion.pairing.PairingRegistry
import com.lanrilor.phonepad.companion.state.AppState
import com.lanrilor.phonepad.core.logging.PhonePadLog
import com.lanrilor.phonepad.core.protocol.FlowDefinition
import com.lanrilor.phonepad.core.protocol.FlowStep
import com.lanrilor.phonepad.core.protocol.InputEvent
import com.lanrilor.phonepad.core.protocol.Message
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * TCP server the phone connects to. Each connection speaks [Message]s, one JSON object a line:
 * the first line is a [Message.Hello] checked by the [PairingRegistry], the rest drive this PC.
 */
class PhonePadServer(
    private val registry: PairingRegistry,
    private val injectorProvider: () -> InputInjector,
) {
    private var listener: ServerSocket? = null
    private var acceptThread: Thread? = null
    private val connections = CopyOnWriteArrayList<Socket>()

    /** Binds [port] (0 picks a free one) and accepts phones; false when the port can't be bound. */
    @Synchronized
    fun start(port: Int): Boolean {
        if (listener != null) return true
        val socket = try {
            ServerSocket(port)
        } catch (e: IOException) {
            PhonePadLog.e(TAG, "could not bind port $port", e)
            return false
        }
        listener = socket
        AppState.port = socket.localPort
        AppState.running.value = true
        acceptThread = thread(name = "phonepad-accept", isDaemon = true) { acceptLoop(socket) }
        PhonePadLog.i(TAG, "listening on port ${socket.localPort}")
        return true
    }

    /** Closes the listener and every connected phone. */
    @Synchronized
    fun stop() {
        runCatching { listener?.close() }
        listener = null
        // The port is only released once the accept thread has left accept(), so wait for it.
        acceptThread?.join(2_000)
        connections.forEach { runCatching { it.close() } }
        AppState.running.value = false
        PhonePadLog.i(TAG, "stopped")
    }

    private fun acceptLoop(server: ServerSocket) {
        while (!server.isClosed) {
            val socket = try {
                server.accept()
            } catch (_: IOException) {
                break
            }
            connections += socket
            thread(name = "phonepad-connection", isDaemon = true) {
                try {
                    socket.use { Connection(it).run() }
                } catch (e: IOException) {
                    PhonePadLog.i(TAG, "connection closed: ${e.message}")
                } finally {
                    connections -= socket
                }
            }
        }
    }

    private inner class Connection(private val socket: Socket) {
        private val writer = socket.getOutputStream().bufferedWriter()

        fun send(message: Message) = synchronized(writer) {
            writer.write(message.encode())
            writer.newLine()
            writer.flush()
        }

        /** For replies that may come after the phone has gone. */
        private fun trySend(message: Message) {
            runCatching { send(message) }
        }

        fun run() {
            val reader = socket.getInputStream().bufferedReader()
            val hello = reader.readLine()?.let { runCatching { Message.decode(it) }.getOrNull() } as? Message.Hello
            val outcome = hello?.let { registry.authenticate(it.deviceId, it.name, it.token, it.deviceKey) }
                ?: AuthOutcome.Rejected
            when (outcome) {
                is AuthOutcome.Accepted -> send(Message.AuthResult("accepted", outcome.deviceKey))
                AuthOutcome.Rejected -> send(Message.AuthResult("rejected"))
                AuthOutcome.RateLimited -> send(Message.AuthResult("rate_limited"))
            }
            if (hello == null || outcome !is AuthOutcome.Accepted) return

            val injector = injectorProvider()
            val dispatcher = InputDispatcher(injector)
            dispatcher.rename(hello.name)
            AppState.connectedDeviceName.value = dispatcher.deviceName
            PhonePadLog.i(TAG, "${dispatcher.deviceName} connected")
            try {
                while (true) {
                    val line = reader.readLine() ?: break
                    if (line.isBlank()) continue
                    runCatching { Message.decode(line) }
                        .onSuccess { handle(it, dispatcher) }
                        .onFailure { PhonePadLog.w(TAG, "unreadable message: ${it.message}") }
                }
            } finally {
                AppState.connectedDeviceName.value = null
                dispatcher.stopInterpolator()
                runCatching { injector.releaseAll() }
                PhonePadLog.i(TAG, "${dispatcher.deviceName} disconnected")
            }
        }

        private fun handle(message: Message, dispatcher: InputDispatcher) {
            when (message) {
                is InputEvent -> dispatcher.accept(message)
                is Message.Rename -> {
                    dispatcher.rename(message.name)
                    AppState.connectedDeviceName.value = dispatcher.deviceName
                }
                is Message.Brush -> dispatcher.setBrush(message.sizePx, message.colorArgb)
                Message.CaptureKey -> {
                    AppState.onConfirmKeyCapture = { modifiers, key -> finishKeyCapture(Message.KeyCaptured(modifiers, key)) }
                    AppState.onCancelKeyCapture = { finishKeyCapture(Message.KeyCaptureCancelled) }
                    AppState.keyCaptureVisible.value = true
                }
                Message.CreateFlow -> {
                    AppState.onSaveFlow = { flow -> finishFlowBuilder(Message.FlowCreated(flow)) }
                    AppState.onCancelFlowBuilder = { finishFlowBuilder(Message.FlowCancelled) }
                    AppState.flowBuilderVisible.value = true
                }
                is Message.RunFlow -> thread(name = "phonepad-flow", isDaemon = true) { runFlow(message.flow) }
                else -> PhonePadLog.w(TAG, "unexpected ${message::class.simpleName} from phone")
            }
        }

        private fun finishKeyCapture(reply: Message) {
            AppState.keyCaptureVisible.value = false
            AppState.onConfirmKeyCapture = null
            AppState.onCancelKeyCapture = null
            trySend(reply)
        }

        private fun finishFlowBuilder(reply: Message) {
            AppState.flowBuilderVisible.value = false
            AppState.onSaveFlow = null
            AppState.onCancelFlowBuilder = null
            trySend(reply)
        }

        /** Runs the steps all at once when [FlowDefinition.runInParallel], else one after another. */
        private fun runFlow(flow: FlowDefinition) {
            PhonePadLog.i(TAG, "running flow '${flow.name}' (${flow.steps.size} steps)")
            if (flow.runInParallel) {
                flow.steps.map { step -> thread(isDaemon = true) { runStep(flow.id, step) } }.forEach { it.join() }
            } else {
                flow.steps.forEach { runStep(flow.id, it) }
            }
        }

        /** One command through the platform's shell; each output line, then the exit code, go to the phone. */
        private fun runStep(flowId: String, step: FlowStep) {
            val shell = if (System.getProperty("os.name").startsWith("Windows")) listOf("cmd", "/c") else listOf("sh", "-c")
            val exitCode = try {
                val process = ProcessBuilder(shell + step.command)
                    .directory(step.workingDirectory?.let(::File))
                    .redirectErrorStream(true)
                    .start()
                process.outputStream.close()
                process.inputStream.bufferedReader().forEachLine { trySend(Message.FlowOutput(flowId, step.id, it)) }
                process.waitFor()
            } catch (e: IOException) {
                trySend(Message.FlowOutput(flowId, step.id, "could not start: ${e.message}"))
                -1
            }
            trySend(Message.StepFinished(flowId, step.id, exitCode))
        }
    }

    private companion object {
        const val TAG = "PhonePadServer"
    }
}
