package com.lanrilor.phonepad.companion.pairing

import com.lanrilor.phonepad.core.logging.PhonePadLog
import java.io.File
import java.security.SecureRandom
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The pairing token and the paired phones, kept in `dir/pairing.json` so both survive a restart.
 * A phone pairs once with the current token and reconnects afterwards with the device key it was
 * given; a burst of rejects locks every attempt out for a while.
 */
class PairingRegistry(
    private val dir: File,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    @Serializable
    private data class PairedPhone(val deviceId: String, val name: String, val pairedAtEpochMs: Long, val key: String)

    @Serializable
    private data class Stored(val token: String, val phones: List<PairedPhone> = emptyList())

    private val file = File(dir, "pairing.json")
    private val json = Json { ignoreUnknownKeys = true }
    private val random = SecureRandom()
    private var stored: Stored = load()
    private val recentRejects = ArrayDeque<Long>()

    @Synchronized
    fun currentToken(): String = stored.token

    @Synchronized
    fun rotateToken(): String {
        stored = stored.copy(token = randomHex(16))
        save()
        return stored.token
    }

    @Synchronized
    fun devices(): List<PairingDevice> =
        stored.phones.map { PairingDevice(it.deviceId, it.name, it.pairedAtEpochMs) }

    @Synchronized
    fun revoke(deviceId: String) {
        stored = stored.copy(phones = stored.phones.filterNot { it.deviceId == deviceId })
        save()
        PhonePadLog.i("PairingRegistry", "revoked $deviceId")
    }

    /** Checks a new connection's hello: a paired phone's key, or the current token to pair anew. */
    @Synchronized
    fun authenticate(deviceId: String, name: String, token: String?, deviceKey: String?): AuthOutcome {
        val now = clock()
        while (recentRejects.isNotEmpty() && now - recentRejects.first() >= REJECT_WINDOW_MS) recentRejects.removeFirst()
        if (recentRejects.size >= MAX_REJECTS) return AuthOutcome.RateLimited
        val paired = stored.phones.firstOrNull { it.deviceId == deviceId }
        if (paired != null && deviceKey != null && paired.key == deviceKey) return AuthOutcome.Accepted(paired.key)
        if (token != null && token == stored.token) {
            val phone = PairedPhone(deviceId, name, now, randomHex(32))
            stored = stored.copy(phones = stored.phones.filterNot { it.deviceId == deviceId } + phone)
            save()
            PhonePadLog.i("PairingRegistry", "paired $name ($deviceId)")
            return AuthOutcome.Accepted(phone.key)
        }
        recentRejects.addLast(now)
        PhonePadLog.w("PairingRegistry", "rejected $deviceId")
        return AuthOutcome.Rejected
    }

    private fun load(): Stored =
        runCatching { json.decodeFromString(Stored.serializer(), file.readText()) }.getOrNull()
            ?: Stored(token = randomHex(16))

    private fun save() {
        runCatching {
            dir.mkdirs()
            file.writeText(json.encodeToString(Stored.serializer(), stored))
        }.onFailure { PhonePadLog.e("PairingRegistry", "could not save $file", it) }
    }

    private fun randomHex(bytes: Int): String =
        ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private companion object {
        const val MAX_REJECTS = 5
        const val REJECT_WINDOW_MS = 60_000L
    }
}
