/*
 * Sends the text from payloadProvider as a UDP datagram every two seconds, but only while AppState
 * reports running. start launches one coroutine in the given scope, and that coroutine owns the
 * socket; stop cancels it.
 */
package com.lanrilor.phonepad.companion.discovery

import com.lanrilor.phonepad.companion.state.AppState
import com.lanrilor.phonepad.core.logging.PhonePadLog
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PresenceBeacon(
    private val scope: CoroutineScope,
    private val payloadProvider: () -> String,
) {
    private var job: Job? = null

    fun start() {
        // A second start before stop returns early, so only one loop runs.
        if (job != null) return
        job = scope.launch {
            var socket: DatagramSocket? = null
            try {
                socket = DatagramSocket().apply { broadcast = true }
                // phonepad.beacon.host (or PHONEPAD_BEACON_HOST) points the beacon elsewhere, e.g. 127.0.0.1.
                val target = InetAddress.getByName(
                    System.getProperty("phonepad.beacon.host") ?: System.getenv("PHONEPAD_BEACON_HOST") ?: "255.255.255.255",
                )
                while (isActive) {
                    // When not running, the loop still wakes every interval but sends nothing.
                    if (AppState.running.value) {
                        val payload = payloadProvider().encodeToByteArray()
                        socket.send(DatagramPacket(payload, payload.size, target, BEACON_PORT))
                    }
                    delay(BEACON_INTERVAL_MILLIS)
                }
            } catch (t: Throwable) {
                PhonePadLog.w("PresenceBeacon", "beacon stopped: ${t.message}")
            } finally {
                runCatching { socket?.close() }
            }
        }
        PhonePadLog.i("PresenceBeacon", "beacon started on port $BEACON_PORT")
    }

    fun stop() {
        job?.cancel()
        // Clearing job lets a later start launch a fresh loop.
        job = null
    }

    companion object {
        private const val BEACON_PORT = 42880
        private const val BEACON_INTERVAL_MILLIS = 2_000L
    }
}
