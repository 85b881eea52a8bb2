/*
 * Holds a serializable record of an identifier, display name and port.
 */
package com.lanrilor.phonepad.companion.discovery

import kotlinx.serialization.Serializable

@Serializable
data class Beacon(
    val uuid: String,
    val name: String,
    val port: Int,
)
