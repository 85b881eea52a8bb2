/*
 * Immutable record of a paired device, with its pairing time in epoch milliseconds.
 */
package com.lanrilor.phonepad.companion.pairing

data class PairingDevice(
    val deviceId: String,
    val name: String,
    val pairedAtEpochMs: Long,
)
