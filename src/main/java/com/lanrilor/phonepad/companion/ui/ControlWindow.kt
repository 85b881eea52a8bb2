package com.lanrilor.phonepad.companion.ui

import androidx.compose.runtime.Composable
import com.lanrilor.phonepad.companion.pairing.PairingDevice
import com.lanrilor.phonepad.companion.pairing.PairingInfo

// SKELETON: to be written (issue 4).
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
    onOpenMousepad: () -> Unit,
    onQuit: () -> Unit,
) {
}
