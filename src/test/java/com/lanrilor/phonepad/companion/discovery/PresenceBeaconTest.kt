package com.lanrilor.phonepad.companion.discovery

import com.lanrilor.phonepad.companion.state.AppState
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PresenceBeaconTest {
    @Test
    fun `the beacon announces this PC to the host its setting names`() {
        // The test JVM must set phonepad.beacon.host to loopback; otherwise the test fails here
        // before anything is sent.
        assertEquals("127.0.0.1", System.getProperty("phonepad.beacon.host"))
        // The test expects the beacon to send to this port on that host.
        DatagramSocket(42880, InetAddress.getLoopbackAddress()).use { receiver ->
            receiver.soTimeout = 10_000
            // Set before start and reset in finally, so other tests see the server as stopped.
            AppState.running.value = true
            val beacon = PresenceBeacon(CoroutineScope(Dispatchers.IO)) {
                Json.encodeToString(Beacon.serializer(), Beacon(uuid = AppState.pcUuid, name = AppState.pcName, port = 42800))
            }
            beacon.start()
            try {
                val packet = DatagramPacket(ByteArray(1024), 1024)
                receiver.receive(packet)
                val received = Json.decodeFromString(Beacon.serializer(), String(packet.data, 0, packet.length))
                assertEquals(Beacon(AppState.pcUuid, AppState.pcName, 42800), received)
            } finally {
                beacon.stop()
                AppState.running.value = false
            }
        }
    }
}
