/*
 * Gathers what the phone needs to pair and encodes it for a QR code. buildPairingInfo reads the
 * port, PC UUID and name from AppState, the current token from the registry, and a LAN host
 * address. qrPayloadText then wraps these in a version 1 QrPairingPayload.
 */
package com.lanrilor.phonepad.companion.pairing

import com.lanrilor.phonepad.companion.state.AppState
import com.lanrilor.phonepad.core.protocol.QrPairingPayload
import java.net.Inet4Address
import java.net.NetworkInterface

/** Snapshot of the current pairing session, built fresh when the UI renders the QR. */
data class PairingInfo(
    val host: String,
    val port: Int,
    val token: String,
    private val pcUuid: String,
    private val pcName: String,
) {
    fun qrPayloadText(): String = QrPairingPayload(
        version = 1,
        host = host,
        port = port,
        token = token,
        pcUuid = pcUuid,
        pcName = pcName,
    ).encode()
}

/**
 * The token is read when this runs, so each call reflects the registry's token at that moment.
 */
fun buildPairingInfo(registry: PairingRegistry): PairingInfo {
    return PairingInfo(
        host = primaryLanAddress(),
        port = AppState.port,
        token = registry.currentToken(),
        pcUuid = AppState.pcUuid,
        pcName = AppState.pcName,
    )
}

private fun primaryLanAddress(): String =
    runCatching {
        NetworkInterface.getNetworkInterfaces().asSequence()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.asSequence() }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
            ?.hostAddress
    }.getOrNull() ?: "127.0.0.1"
