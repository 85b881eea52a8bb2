/*
 * Pairs an application's display name with the shell command string that launches it.
 */
package com.lanrilor.phonepad.companion.ui

data class LaunchableApplication(val name: String, val command: String)
