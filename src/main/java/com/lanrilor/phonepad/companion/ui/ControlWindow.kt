package com.lanrilor.phonepad.companion.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.lanrilor.phonepad.companion.pairing.PairingDevice
import com.lanrilor.phonepad.companion.pairing.PairingInfo
import com.lanrilor.phonepad.companion.state.AppState
import java.awt.image.BufferedImage

/**
 * Used both as the bitmap's size in pixels and its display size in dp.
 */
private const val QR_SIZE = 240

/**
 * The main window. Closing it quits, just as the Quit button does.
 */
@Composable
fun ControlWindow(
    isRunning: Boolean,
    connectedDevice: String?,
    warningMessage: String?,
    isDarkMode: Boolean,
    pairingDialogRequested: Boolean,
    onPairingDialogConsumed: () -> Unit,
    usbSetupResult: String?,
    onUsbSetupResultConsumed: () -> Unit,
    listPairedDevices: () -> List<PairingDevice>,
    onRevokeDevice: (deviceId: String) -> Unit,
    pairingInfo: () -> PairingInfo,
    pairingRequests: Int,
    onToggleServer: () -> Unit,
    onToggleDarkMode: () -> Unit,
    onConfigureUsb: () -> Unit,
    onOpenCanvas: () -> Unit,
    onQuit: () -> Unit,
) {
    Window(
        onCloseRequest = onQuit,
        title = "PhonePad Companion",
        state = rememberWindowState(width = 480.dp, height = 720.dp),
    ) {
        // Whether the pairing panel is open. It is toggled by the Pair button and also handed to
        // pairingExpandEffect.
        val pairingExpanded = remember { mutableStateOf(false) }
        // Main raises the flag one frame after the counter moves, so both are keys.
        LaunchedEffect(pairingRequests, pairingDialogRequested) {
            pairingExpandEffect(pairingDialogRequested, this@Window, onPairingDialogConsumed, pairingExpanded)
        }
        PhonePadDesktopTheme(darkTheme = isDarkMode) {
            Surface(modifier = Modifier.fillMaxSize()) {
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text("PhonePad Companion", style = MaterialTheme.typography.headlineSmall)
                    // AppState.port is not Compose state. A changed port shows only when isRunning
                    // or another input makes this recompose.
                    Text(if (isRunning) "Server running on port ${AppState.port}" else "Server stopped")
                    Text("Connected phone: ${connectedDevice ?: "none"}")
                    warningMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = onToggleServer) { Text(if (isRunning) "Stop" else "Start") }
                        OutlinedButton(onClick = { pairingExpanded.value = !pairingExpanded.value }) {
                            ControlPairContent()
                        }
                        OutlinedButton(onClick = onConfigureUsb) { ControlUsbContent() }
                        OutlinedButton(onClick = onOpenCanvas) { ControlCanvasContent() }
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The new value is ignored and a toggle is requested, so the switch
                        // follows whatever isDarkMode the caller passes back.
                        Switch(checked = isDarkMode, onCheckedChange = { onToggleDarkMode() })
                        Text("Dark mode")
                    }
                    // The banner stays until the caller sets usbSetupResult back to null.
                    usbSetupResult?.let { result ->
                        Surface(
                            color = MaterialTheme.colorScheme.secondaryContainer,
                            shape = MaterialTheme.shapes.medium,
                        ) {
                            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text(result, Modifier.weight(1f))
                                TextButton(onClick = onUsbSetupResultConsumed) { ControlDismissContent() }
                            }
                        }
                    }
                    if (pairingExpanded.value) {
                        // Collapsing removes the panel from composition, so its remembered info
                        // and QR are dropped and read again on the next open.
                        PairingPanel(isRunning, connectedDevice, listPairedDevices, onRevokeDevice, pairingInfo)
                    }
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        OutlinedButton(onClick = onQuit) { ControlQuitContent() }
                    }
                }
            }
        }
    }
}

/**
 * The pairing QR, the address it encodes and the paired phones, each with a Revoke button.
 */
@Composable
private fun PairingPanel(
    isRunning: Boolean,
    connectedDevice: String?,
    listPairedDevices: () -> List<PairingDevice>,
    onRevokeDevice: (deviceId: String) -> Unit,
    pairingInfo: () -> PairingInfo,
) {
    // Read when the panel opens and again after a server restart, which rotates the token.
    val info = remember(isRunning) { pairingInfo() }
    // Keyed on info, so the QR is encoded again only when a different PairingInfo is read.
    val qr = remember(info) { qrBitmap(info.qrPayloadText()) }
    var revision by remember { mutableIntStateOf(0) }
    // Re-listed only when revision or connectedDevice changes. A change made elsewhere shows up at
    // the next of these.
    val devices = remember(revision, connectedDevice) { listPairedDevices() }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Scan with the PhonePad app", style = MaterialTheme.typography.titleMedium)
        // No filtering keeps module edges hard if the image is drawn at a scale other than 1.
        Image(qr, contentDescription = "Pairing QR code", Modifier.size(QR_SIZE.dp), filterQuality = FilterQuality.None)
        Text("Host ${info.host}, port ${info.port}")
        Text("Paired phones", style = MaterialTheme.typography.titleSmall)
        if (devices.isEmpty()) Text("None yet", style = MaterialTheme.typography.bodySmall)
        devices.forEach { device ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(device.name, Modifier.weight(1f))
                TextButton(onClick = {
                    onRevokeDevice(device.deviceId)
                    revision++
                }) { ControlRevokeContent() }
            }
        }
    }
}

/**
 * setRGB takes the pixels row by row with a scan width of QR_SIZE, matching the layout qrPixels
 * produces.
 */
private fun qrBitmap(text: String): ImageBitmap =
    BufferedImage(QR_SIZE, QR_SIZE, BufferedImage.TYPE_INT_RGB).apply {
        setRGB(0, 0, QR_SIZE, QR_SIZE, qrPixels(text, QR_SIZE), 0, QR_SIZE)
    }.toComposeImageBitmap()

/** A size x size QR of [text] as RGB pixels, row by row, black on white with a 4-module quiet zone. */
internal fun qrPixels(text: String, size: Int): IntArray {
    // The MARGIN hint counts in QR modules, not pixels.
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 4))
    // Index it maps to x = it % size and y = it / size; with size 240, it = 241 is (1, 1). The
    // value -1 is opaque white, and the Long literal narrows to opaque black.
    return IntArray(size * size) { if (matrix[it % size, it / size]) 0xFF000000.toInt() else -1 }
}
