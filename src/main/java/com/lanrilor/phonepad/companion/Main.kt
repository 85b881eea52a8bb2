package com.lanrilor.phonepad.companion

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.window.application
import com.lanrilor.phonepad.companion.discovery.Beacon
import com.lanrilor.phonepad.companion.discovery.PresenceBeacon
import com.lanrilor.phonepad.companion.input.InputInjectorFactory
import com.lanrilor.phonepad.companion.pairing.PairingRegistry
import com.lanrilor.phonepad.companion.pairing.buildPairingInfo
import com.lanrilor.phonepad.companion.server.PhonePadServer
import com.lanrilor.phonepad.companion.state.AppState
import com.lanrilor.phonepad.companion.tray.TrayController
import com.lanrilor.phonepad.companion.ui.CanvasWindow
import com.lanrilor.phonepad.companion.ui.ControlWindow
import com.lanrilor.phonepad.companion.ui.FlowBuilderWindow
import com.lanrilor.phonepad.companion.ui.KeyCaptureWindow
import com.lanrilor.phonepad.companion.ui.UiPrefs
import com.lanrilor.phonepad.companion.usb.AdbReverse
import com.lanrilor.phonepad.core.logging.LogLevel
import com.lanrilor.phonepad.core.logging.PhonePadLog
import java.io.File
import javax.swing.JOptionPane
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

fun main(args: Array<String>) {
    // Keep JNA from loading a system-installed native library.
    System.setProperty("jna.nosys", "true")

    // Log to stdout and to ~/.phonepad/companion.log.
    val logFile = File(System.getProperty("user.home"), ".phonepad/companion.log")
    PhonePadLog.install(
        sink = { level, tag, message, throwable ->
            val suffix = throwable?.let { " (${it.message})" }.orEmpty()
            val line = "[$level] $tag: $message$suffix"
            println(line)
            try {
                // mkdirs runs before every write so the log survives the directory being removed
                // while running.
                logFile.parentFile.mkdirs()
                logFile.appendText(line + "\n")
            } catch (_: Throwable) {
                // Never crash because disk logging failed.
            }
        },
        minimumLevel = LogLevel.INFO,
    )

    // SupervisorJob so one child coroutine failing doesn't cancel the others.
    val serverScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // A single injector instance is created here and shared; the server receives it through a
    // provider lambda that always returns this same instance.
    val injector = InputInjectorFactory.create()
    // A non-null status message is logged once at startup and also shown as the control window's
    // warning.
    injector.statusMessage?.let { PhonePadLog.w("Main", it) }

    val registry = PairingRegistry(File(System.getProperty("user.home"), ".phonepad"))

    val server = PhonePadServer(
        registry = registry,
        injectorProvider = { injector },
    )

    val trayController = TrayController(
        server = server,
        registry = registry,
        onQuit = {
            server.stop()
            exitProcess(0)
        },
    )
    // The tray only increments a counter; the Compose side turns each change into a request to
    // open the pairing dialog.
    trayController.onRequestPairingUi = {
        AppState.pairingRequests.value += 1
    }
    trayController.onToggleCanvas = { show ->
        AppState.canvasVisible.value = show
    }

    // Install the tray before binding the port.
    trayController.install()

    // start returns false when the port can't be bound; the dialog is shown before the Compose
    // application exists, so a null parent is used and main returns without opening any window.
    if (!server.start(42800)) {
        // The tray icon would otherwise keep this failed instance alive after the dialog.
        trayController.shutdown()
        JOptionPane.showMessageDialog(
            null,
            "Could not bind port 42800.\nIs another PhonePad instance already running?",
            "PhonePad",
            JOptionPane.ERROR_MESSAGE,
        )
        return
    }

    // Fresh pairing token on every start.
    registry.rotateToken()

    // The payload is built by a lambda rather than once, so each beacon reads the current pcUuid,
    // pcName and port from AppState.
    val beacon = PresenceBeacon(
        scope = serverScope,
        payloadProvider = {
            Json.encodeToString(
                Beacon.serializer(),
                Beacon(uuid = AppState.pcUuid, name = AppState.pcName, port = AppState.port),
            )
        },
    )

    // Start the presence beacon now that the port is bound and the token is fresh.
    beacon.start()

    application {
        // These are collected as Compose state so that changes made from the tray or the server
        // recompose the matching windows.
        val canvasVisibleState = AppState.canvasVisible.collectAsState()
        val keyCaptureVisibleState = AppState.keyCaptureVisible.collectAsState()
        val flowBuilderVisibleState = AppState.flowBuilderVisible.collectAsState()
        val runningState = AppState.running.collectAsState()

        // Observe the connected device directly from AppState.
        val connectedDevice by snapshotFlow { AppState.connectedDeviceName.value }.collectAsState(initial = null)
        val injectionIssue by snapshotFlow { AppState.injectionIssue.value }.collectAsState(initial = null)
        val trayPairingRequests by snapshotFlow { AppState.pairingRequests.value }.collectAsState(initial = 0)

        // Dark-mode preference, loaded from UiPrefs.
        val isDarkMode = remember { mutableStateOf(UiPrefs.loadDarkMode()) }
        val pairingDialogRequested = remember { mutableStateOf(false) }
        val usbResult = remember { mutableStateOf<String?>(null) }
        // Keyed on the counter, so each tray request (each increment) re-runs the effect and
        // raises the dialog flag again; the initial 0 does not open the dialog.
        LaunchedEffect(trayPairingRequests) {
            if (trayPairingRequests > 0) pairingDialogRequested.value = true
        }

        // The injector's own status takes precedence over a runtime injection issue.
        val warningMessage = injector.statusMessage ?: injectionIssue

        // The control window is always shown.
        ControlWindow(
            isRunning = runningState.value,
            connectedDevice = connectedDevice,
            warningMessage = warningMessage,
            isDarkMode = isDarkMode.value,
            pairingDialogRequested = pairingDialogRequested.value,
            onPairingDialogConsumed = { pairingDialogRequested.value = false },
            usbSetupResult = usbResult.value,
            onUsbSetupResultConsumed = { usbResult.value = null },
            listPairedDevices = { registry.devices() },
            onRevokeDevice = { registry.revoke(it) },
            pairingInfo = { buildPairingInfo(registry) },
            pairingRequests = trayPairingRequests,
            onToggleServer = {
                if (AppState.running.value) {
                    // Stopping the beacon with the server means phones stop seeing a companion
                    // that no longer accepts connections.
                    server.stop()
                    beacon.stop()
                } else if (server.start(AppState.port)) {
                    // Fresh token on each start, as at boot.
                    registry.rotateToken()
                    // The beacon starts only after a successful bind and token rotation, matching
                    // the boot order.
                    beacon.start()
                }
            },
            onToggleDarkMode = {
                isDarkMode.value = !isDarkMode.value
                UiPrefs.saveDarkMode(isDarkMode.value)
            },
            onConfigureUsb = {
                serverScope.launch {
                    // AdbReverse.configure returns a Result; both outcomes become a string for the
                    // UI, with a fixed fallback when the exception carries no message.
                    usbResult.value = AdbReverse.configure(AppState.port)
                        .fold(onSuccess = { it }, onFailure = { it.message ?: "adb reverse failed" })
                }
            },
            onOpenCanvas = { AppState.canvasVisible.value = true },
            onQuit = {
                server.stop()
                trayController.shutdown()
                exitApplication()
            },
        )

        // The canvas window is always composed; its visibility follows AppState.canvasVisible,
        // which both the tray and the control window can set.
        CanvasWindow(
            onCloseRequest = { AppState.canvasVisible.value = false },
            visible = canvasVisibleState.value,
            darkTheme = isDarkMode.value,
        )

        // The capture callbacks are read from AppState at invocation time, so whichever handler is
        // registered when the user confirms or cancels is the one called; a null handler makes the
        // action a no-op.
        KeyCaptureWindow(
            isVisible = keyCaptureVisibleState.value,
            isDarkMode = isDarkMode.value,
            onConfirm = { modifiers, key -> AppState.onConfirmKeyCapture?.invoke(modifiers, key) },
            onCancel = { AppState.onCancelKeyCapture?.invoke() },
        )

        // As with key capture, save and cancel go to whatever handlers AppState holds when
        // invoked.
        FlowBuilderWindow(
            visible = flowBuilderVisibleState.value,
            darkTheme = isDarkMode.value,
            onSave = { flow -> AppState.onSaveFlow?.invoke(flow) },
            onCancel = { AppState.onCancelFlowBuilder?.invoke() },
        )
    }
}
