package com.lanrilor.phonepad.companion.pairing

import com.lanrilor.phonepad.core.protocol.QrPairingPayload

/** Snapshot of the current pairing session, built fresh when the UI renders the QR. */
data class PairingInfo(
    val host: String,
    val port: Int,
    val token: String,
    private val pcUuid: String,
    private val pcName: String,
) {
    /**
     * The payload version is fixed at 1 and the QR text changes whenever the token or host
     * changes.
     */
    fun qrPayloadText(): String = QrPairingPayload(
        version = 1,
        host = host,
        port = port,
        token = token,
        pcUuid = pcUuid,
        pcName = pcName,
    ).encode()
}
