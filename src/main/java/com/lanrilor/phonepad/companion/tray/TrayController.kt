package com.lanrilor.phonepad.companion.tray

import com.lanrilor.phonepad.companion.pairing.PairingRegistry
import com.lanrilor.phonepad.companion.server.PhonePadServer

// SKELETON: to be written (issue 4).
class TrayController(
    private val server: PhonePadServer,
    private val registry: PairingRegistry,
    private val onQuit: () -> Unit,
) {
    var onRequestPairingUi: () -> Unit = {}
    var onToggleCanvas: (Boolean) -> Unit = {}

    fun install() {}

    fun shutdown() {}
}
