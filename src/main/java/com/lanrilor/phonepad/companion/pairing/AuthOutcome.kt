/*
 * Three results of authentication: accepted with a device key, rejected, or rate limited.
 */
package com.lanrilor.phonepad.companion.pairing

sealed interface AuthOutcome {
    data class Accepted(val deviceKey: String) : AuthOutcome
    data object Rejected : AuthOutcome
    data object RateLimited : AuthOutcome
}
