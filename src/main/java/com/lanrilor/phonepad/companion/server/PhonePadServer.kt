package com.lanrilor.phonepad.companion.server

import com.lanrilor.phonepad.companion.input.InputInjector
import com.lanrilor.phonepad.companion.pairing.PairingRegistry
import com.lanrilor.phonepad.companion.state.AppState
import java.net.ServerSocket

// SKELETON: to be written (issue 3).
class PhonePadServer(
    private val registry: PairingRegistry,
    private val injectorProvider: () -> InputInjector,
) {
    private var listener: ServerSocket? = null

    fun start(port: Int): Boolean {
        listener = runCatching { ServerSocket(port) }.getOrNull() ?: return false
        AppState.port = listener!!.localPort
        AppState.running.value = true
        return true
    }

    fun stop() {
        listener?.close()
        listener = null
        AppState.running.value = false
    }
}
