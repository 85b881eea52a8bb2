/*
 * Unchecked exception thrown when UnsupportedInjector is asked to inject input.
 */
package com.lanrilor.phonepad.companion.input

class UnsupportedPlatformException(message: String) : RuntimeException(message)
