package com.lanrilor.phonepad.companion.input.linux

/**
 * Convert fractional wheel notches from the phone into whole click pulses. Positive accumulator
 * values click `positiveButton`; negative values click `negativeButton`.
 */
class AxisAccumulator(
    private val positiveButton: Int,
    private val negativeButton: Int,
) {
    private var remainder = 0f

    fun add(notches: Float): List<Int> {
        val out = mutableListOf<Int>()
        // The fraction carries over between calls: 0.4 then 0.7 gives one positive click and
        // leaves about 0.1.
        remainder += notches
        while (remainder >= 1f) { out += positiveButton; remainder -= 1f }
        // Only one of these loops can run per call; a remainder between -1 and 1 produces no
        // clicks.
        while (remainder <= -1f) { out += negativeButton; remainder += 1f }
        return out
    }
}
