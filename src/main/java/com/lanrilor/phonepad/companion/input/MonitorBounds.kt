package com.lanrilor.phonepad.companion.input

import java.awt.GraphicsEnvironment
import java.awt.Point
import java.awt.Rectangle
import kotlin.math.roundToInt

/** Bounds of every monitor, in the order AWT lists its screen devices. */
fun monitorBounds(): List<Rectangle> =
    GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices.map { it.defaultConfiguration.bounds }

/**
 * Pixel point at [nx], [ny] (each clamped to 0..1) across monitor [index] of [monitors]; an index
 * out of range falls back to the first monitor. 1 maps to the last pixel, not past the edge.
 */
fun monitorPoint(nx: Float, ny: Float, index: Int, monitors: List<Rectangle>): Point {
    val r = monitors.getOrElse(index) { monitors.first() }
    return Point(
        r.x + (nx.coerceIn(0f, 1f) * (r.width - 1)).roundToInt(),
        r.y + (ny.coerceIn(0f, 1f) * (r.height - 1)).roundToInt(),
    )
}
