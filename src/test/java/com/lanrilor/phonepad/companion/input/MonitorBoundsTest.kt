package com.lanrilor.phonepad.companion.input

import java.awt.Point
import java.awt.Rectangle
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Assertions.assertEquals

class MonitorBoundsTest {
    /**
     * Sizes are one over round numbers because a fraction scales by size minus one: 0.5 of 1281
     * wide gives 640, and 1.0 lands on the last pixel.
     */
    private val monitors = listOf(Rectangle(0, 0, 1281, 801), Rectangle(1281, -100, 1921, 1081))

    @Test
    fun fractionMapsAcrossTheChosenMonitorAndClamps() {
        assertEquals(Point(640, 400), monitorPoint(0.5f, 0.5f, 0, monitors))
        assertEquals(Point(1281 + 960, -100 + 270), monitorPoint(0.5f, 0.25f, 1, monitors))
        // Fractions outside 0..1 are clamped to the monitor's edges, here its right and top.
        assertEquals(Point(1281 + 1920, -100), monitorPoint(1.7f, -0.3f, 1, monitors))
    }

    @Test
    fun indexOutOfRangeFallsBackToFirstMonitor() {
        // Index 2 is past the end, so the first monitor is used: 1.0 gives 1280, 800.
        assertEquals(Point(1280, 800), monitorPoint(1f, 1f, 2, monitors))
        assertEquals(Point(0, 0), monitorPoint(0f, 0f, -1, monitors))
    }
}
