package com.lanrilor.phonepad.companion.server

import com.lanrilor.phonepad.core.logging.PhonePadLog
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * Smooths mouse-move events so the companion cursor glides between
 * updates instead of jumping. We accumulate the incoming (dx, dy)
 * deltas, then on a steady tick emit whole-pixel movements — this
 * lets sub-pixel deltas from the phone track correctly without
 * losing motion information.
 *
 * Lifecycle:
 *   * The caller (`InputDispatcher`) feeds it via [feed].
 *   * The interpolator runs a loop on its own background thread that
 *     wakes every [tickIntervalMs] and emits integer moves. With an
 *     interval of 0, whole pixels are emitted directly from [feed].
 *   * [shutdown] cancels the loop, zeroes the accumulator and stops
 *     the executor.
 */
class MoveInterpolator(
    private val sink: (dx: Int, dy: Int) -> Unit,
    private val tickIntervalMs: Long = 4,
) {
    private val lock = Any()
    private var accumX: Float = 0f
    private var accumY: Float = 0f
    private var idleTicks: Int = 0
    private val running = AtomicBoolean(false)
    private val executor = ScheduledThreadPoolExecutor(
        1,
        java.util.concurrent.ThreadFactory { r ->
            Thread(r, "move-interpolator").apply {
                isDaemon = true
                priority = Thread.MAX_PRIORITY
            }
        },
    ).apply { removeOnCancelPolicy = true }

    @Volatile
    private var scheduledFuture: ScheduledFuture<*>? = null

    fun feed(dx: Float, dy: Float) {
        synchronized(lock) {
            accumX += dx
            accumY += dy
            idleTicks = 0
        }
        // With a zero interval the loop is never scheduled, and toInt truncates toward zero, so
        // -1.7 emits -1 and keeps -0.7.
        if (tickIntervalMs == 0L) {
            // No smoothing: emit the whole-pixel part right away and
            // keep the fractional remainder.
            val (ix, iy) = synchronized(lock) {
                val wholeX = accumX.toInt()
                val wholeY = accumY.toInt()
                accumX -= wholeX
                accumY -= wholeY
                wholeX to wholeY
            }
            if (ix != 0 || iy != 0) {
                sink(ix, iy)
            }
            return
        }
        // getAndSet ensures only one feed call schedules the loop while running is true.
        if (!running.getAndSet(true)) {
            // First movement since idle: kick off the tick loop. It
            // stays alive until the accumulator drains, then shuts
            // itself down.
            scheduledFuture = executor.scheduleAtFixedRate(
                ::tick,
                tickIntervalMs,
                tickIntervalMs,
                TimeUnit.MILLISECONDS,
            )
        }
    }

    private fun tick() {
        val (ix, iy) = synchronized(lock) {
            // Residues under 0.05 on both axes are thrown away, not emitted.
            if (abs(accumX) < 0.05f && abs(accumY) < 0.05f) {
                // Drained — nothing to emit. Shut down so we don't
                // burn a CPU wake-up every tick while idle.
                accumX = 0f
                accumY = 0f
                idleTicks = 0
                // cancel(false) lets the tick that is running now finish; running is cleared last
                // so a later feed starts a fresh loop.
                scheduledFuture?.cancel(false)
                scheduledFuture = null
                running.set(false)
                return
            }
            // Emit 45% of the remaining accumulated motion, at least
            // one pixel once a full pixel is pending. Keep the
            // fractional remainder to settle over subsequent ticks.
            var stepX = accumX * 0.45f
            var stepY = accumY * 0.45f
            // Without this floor, a pending 1.5 gives a step of 0.675, which truncates to 0, and
            // the cursor would never settle on the last pixel.
            if (accumX >= 1f && stepX < 1f) {
                stepX = 1f
            } else if (accumX <= -1f && stepX > -1f) {
                stepX = -1f
            }
            if (accumY >= 1f && stepY < 1f) {
                stepY = 1f
            } else if (accumY <= -1f && stepY > -1f) {
                stepY = -1f
            }
            var roundedX = stepX.toInt()
            var roundedY = stepY.toInt()
            // A step can truncate to zero while up to about 1.0 is still pending, so two such
            // ticks in a row force a final rounded step.
            if (roundedX == 0 && roundedY == 0) {
                idleTicks++
                if (idleTicks >= 2) {
                    // Sub-pixel leftover for two ticks: round it to a
                    // final pixel step and stop the loop.
                    roundedX = if (accumX >= 0.5f) 1 else if (accumX <= -0.5f) -1 else 0
                    roundedY = if (accumY >= 0.5f) 1 else if (accumY <= -0.5f) -1 else 0
                    accumX = 0f
                    accumY = 0f
                    idleTicks = 0
                    scheduledFuture?.cancel(false)
                    scheduledFuture = null
                    running.set(false)
                }
            } else {
                idleTicks = 0
                accumX -= roundedX
                accumY -= roundedY
            }
            roundedX to roundedY
        }
        if (ix != 0 || iy != 0) {
            try {
                // The sink runs outside the lock so that feed is not blocked while a move is
                // injected.
                sink(ix, iy)
            } catch (t: Throwable) {
                PhonePadLog.w("MoveInterpolator", "move sink threw: ${t.message}")
            }
        }
    }

    /** Tear down the scheduler and reset the accumulator. */
    fun shutdown() {
        scheduledFuture?.cancel(false)
        scheduledFuture = null
        running.set(false)
        synchronized(lock) {
            accumX = 0f
            accumY = 0f
            idleTicks = 0
        }
        // After this the executor rejects new tasks, so a feed call after shutdown with a nonzero
        // interval would throw from scheduleAtFixedRate.
        executor.shutdown()
    }
}
