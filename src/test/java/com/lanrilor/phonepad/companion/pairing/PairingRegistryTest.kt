package com.lanrilor.phonepad.companion.pairing

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PairingRegistryTest {
    @TempDir
    lateinit var dir: File

    /**
     * The registry reads time through this lambda, so a test moves the clock by changing now.
     */
    private var now = 1_000L
    private fun registry() = PairingRegistry(dir) { now }

    @Test
    fun `a rotated token and the paired phones survive a restart, the old token no longer pairs`() {
        val first = registry()
        val oldToken = first.currentToken()
        val newToken = first.rotateToken()
        assertNotEquals(oldToken, newToken)
        val key = (first.authenticate("d1", "Pixel", newToken, null) as AuthOutcome.Accepted).deviceKey

        // A new registry over the same directory must read back what the first one saved.
        val restarted = registry()
        assertEquals(newToken, restarted.currentToken())
        // The paired-at time is the clock at pairing, 1_000.
        assertEquals(listOf(PairingDevice("d1", "Pixel", 1_000L)), restarted.devices())
        assertEquals(AuthOutcome.Accepted(key), restarted.authenticate("d1", "Pixel", null, key))
        assertEquals(AuthOutcome.Rejected, restarted.authenticate("d2", "Other", oldToken, null))
        assertEquals(AuthOutcome.Rejected, restarted.authenticate("d2", "Other", null, key), "a key is bound to its phone")
    }

    @Test
    fun `a revoked phone's key is refused`() {
        val registry = registry()
        val key = (registry.authenticate("d1", "Pixel", registry.currentToken(), null) as AuthOutcome.Accepted).deviceKey
        registry.revoke("d1")
        assertEquals(emptyList<PairingDevice>(), registry.devices())
        assertEquals(AuthOutcome.Rejected, registry.authenticate("d1", "Pixel", null, key))
    }

    @Test
    fun `a burst of rejects locks everyone out until the window has passed`() {
        val registry = registry()
        // All five rejects happen at 1_000, so the lock holds through 60_999 and lifts at 61_000.
        repeat(5) { assertEquals(AuthOutcome.Rejected, registry.authenticate("x", "x", "bad", null)) }
        // The lock is global: a different phone with the right token is refused too.
        assertEquals(AuthOutcome.RateLimited, registry.authenticate("d1", "Pixel", registry.currentToken(), null))
        now += 59_999
        assertEquals(AuthOutcome.RateLimited, registry.authenticate("d1", "Pixel", registry.currentToken(), null))
        now += 1
        assert(registry.authenticate("d1", "Pixel", registry.currentToken(), null) is AuthOutcome.Accepted)
    }
}
