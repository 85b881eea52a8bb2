package com.lanrilor.phonepad.core.protocol

import kotlinx.serialization.Serializable

/** What the pairing QR holds: where to connect and the token that pairs a new phone. */
@Serializable
data class QrPairingPayload(
    val version: Int,
    val host: String,
    val port: Int,
    val token: String,
    val pcUuid: String,
    val pcName: String,
) {
    /**
     * Not polymorphic, so there is no "type" field, and encodeDefaults writes all six fields.
     */
    fun encode(): String = PhonePadJson.encodeToString(serializer(), this)
}
