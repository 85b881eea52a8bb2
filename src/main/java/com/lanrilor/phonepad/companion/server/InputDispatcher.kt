package com.lanrilor.phonepad.companion.server

import androidx.compose.runtime.mutableStateListOf
import com.lanrilor.phonepad.companion.input.InputInjector
import com.lanrilor.phonepad.companion.state.AppState
import com.lanrilor.phonepad.companion.state.CompanionStroke
import com.lanrilor.phonepad.core.logging.PhonePadLog
import com.lanrilor.phonepad.core.protocol.InputEvent
import com.lanrilor.phonepad.core.protocol.MouseButton

/**
 * Bridges an arriving [InputEvent] to the injector. Mouse-move and
 * stroke-point packets arrive at high frequency; logging each one
 * would make the log useless, so we aggregate both: we flush a
 * single summary line every ~250 ms with the accumulated delta
 * (mouse) or point count (stroke).
 *
 * All other events (taps, button down/up, keys, scroll, absolute
 * move, stroke begin/end) are logged as they arrive.
 *
 * Injection failures are surfaced separately via
 * [AppState.injectionIssue].
 */
class InputDispatcher(
    private val injector: InputInjector,
    private val interpolator: MoveInterpolator =
        MoveInterpolator(sink = { dx, dy -> injector.moveRelative(dx, dy) }),
) {
    /**
     * Current phone display name. Changed through [rename].
     */
    @Volatile
    var deviceName: String = "phone"
        private set

    fun rename(name: String) {
        // Blank or whitespace-only names are ignored, so the last valid name is kept.
        if (name.isNotBlank()) deviceName = name
    }

    // Counters for batched logging.
    private var accepted: Long = 0
    private var pendingMoves: Int = 0
    private var moveAccumDx: Float = 0f
    private var moveAccumDy: Float = 0f
    private var lastMoveLogMs: Long = 0
    private var strokePoints: Int = 0

    // Brush applied to strokes started by StrokeBegin; updated via setBrush.
    @Volatile private var currentColor: Long = 0xFF202124
    @Volatile private var currentWidth: Float = 0.6f

    fun accept(event: InputEvent) {
        accepted++
        if (accepted % 100 == 1L) {
            PhonePadLog.i("InputDispatcher", "dispatched $accepted input events so far")
        }
        when (event) {
            is InputEvent.MouseMove -> {
                moveAccumDx += event.dx
                moveAccumDy += event.dy
                pendingMoves++
                val now = System.currentTimeMillis()
                // Throttle move logging to at most one line per ~250 ms.
                if (now - lastMoveLogMs >= 250) {
                    flushMoveSummary(now)
                }
            }
            is InputEvent.StrokePoint -> {
                strokePoints++
                val now = System.currentTimeMillis()
                if (now - lastMoveLogMs >= 250) {
                    PhonePadLog.i("InputDispatcher", "stroke streaming… $strokePoints points received")
                    lastMoveLogMs = now
                }
            }
            else -> {
                // Any discrete event first flushes pending move totals so the log keeps the real
                // order of moves and clicks.
                flushMoveSummary(System.currentTimeMillis())
                val msg = when (event) {
                    is InputEvent.MouseAbsolute ->
                        "move absolute x=${"%.3f".format(event.x)} y=${"%.3f".format(event.y)} monitor=${AppState.selectedMonitor.value}"
                    is InputEvent.LeftClick -> "click left"
                    is InputEvent.RightClick -> "click right"
                    is InputEvent.DoubleClick -> "click left ×2 (double)"
                    is InputEvent.MouseDown -> "button ${event.button.name.lowercase()} DOWN"
                    is InputEvent.MouseUp -> "button ${event.button.name.lowercase()} UP"
                    is InputEvent.Scroll ->
                        "scroll dy=${"%.2f".format(event.dy / 40f)} dx=${"%.2f".format(event.dx / 40f)} notches"
                    is InputEvent.KeyDown -> "key ${event.key.name} down"
                    is InputEvent.KeyUp -> "key ${event.key.name} up"
                    is InputEvent.StrokeBegin -> "stroke begin${if (event.eraser) " (eraser)" else ""}"
                    is InputEvent.StrokeEnd -> "stroke end ($strokePoints pts)".also { strokePoints = 0 }
                    else -> event::class.simpleName ?: "event"
                }
                PhonePadLog.i("InputDispatcher", msg)
            }
        }

        // Route move events through the MoveInterpolator which
        // accumulates sub-pixel deltas and emits integer pixel steps
        // on a smooth tick. Absolute moves and clicks still go
        // straight to the injector.
        try {
            // This when has no else branch, so an InputEvent subtype that is added later will not
            // be injected here even though it gets logged above.
            when (event) {
                is InputEvent.MouseMove -> interpolator.feed(event.dx, event.dy)
                is InputEvent.MouseAbsolute ->
                    injector.moveAbsolute(event.x, event.y, AppState.selectedMonitor.value)
                is InputEvent.LeftClick -> tap(MouseButton.LEFT)
                is InputEvent.RightClick -> tap(MouseButton.RIGHT)
                is InputEvent.DoubleClick -> repeat(2) { tap(MouseButton.LEFT) }
                is InputEvent.MouseDown -> injector.button(event.button, true)
                is InputEvent.MouseUp -> injector.button(event.button, false)
                // Scroll deltas are divided by 40 to get wheel notches.
                is InputEvent.Scroll -> injector.scroll(
                    notchesY = event.dy / 40f,
                    notchesX = event.dx / 40f,
                )
                is InputEvent.KeyDown -> injector.key(event.key, down = true)
                is InputEvent.KeyUp -> injector.key(event.key, down = false)
                is InputEvent.StrokeBegin -> beginStroke(event.eraser)
                is InputEvent.StrokePoint -> appendPoint(event.x, event.y)
                is InputEvent.StrokeEnd -> Unit
            }
        } catch (t: Throwable) {
            // A failure skips the lastFailureReason mirror below, so this message stays visible
            // until the next event that succeeds.
            PhonePadLog.w("InputDispatcher", "inject failed: ${t.message}")
            AppState.injectionIssue.value = "injection error: ${t.message}"
            return
        }
        // On success, mirror the injector's own last failure reason.
        AppState.injectionIssue.value = injector.lastFailureReason
    }

    private fun flushMoveSummary(now: Long) {
        if (pendingMoves == 0) return
        // Values are rounded to whole pixels only in the log line; the accumulators keep their
        // fractions until reset below.
        val msg = "move ×$pendingMoves total dx=%+.0f dy=%+.0f px".format(moveAccumDx, moveAccumDy)
        PhonePadLog.i("InputDispatcher", msg)
        pendingMoves = 0
        moveAccumDx = 0f
        moveAccumDy = 0f
        // Shared with the stroke-point throttle, so a move flush and a stroke log line each delay
        // the other by up to 250 ms.
        lastMoveLogMs = now
    }

    // A tap is a down followed at once by an up with no delay between them; a double click is two
    // taps in a row.
    private fun tap(button: MouseButton) {
        injector.button(button, down = true)
        injector.button(button, down = false)
    }

    /**
     * Stops the MoveInterpolator's scheduler and zeroes out its
     * accumulator so the underlying [InputInjector] isn't called with
     * stale deltas afterwards.
     */
    fun stopInterpolator() {
        interpolator.shutdown()
    }

    fun setBrush(sizePx: Float, colorArgb: Long) {
        // Clamp the phone's brush size to 1..200 px and scale it down
        // for the stroke width used in the companion's preview.
        currentWidth = sizePx.coerceIn(1f, 200f) / 8f
        currentColor = colorArgb
    }

    private fun beginStroke(eraser: Boolean) {
        // Locks the same list object as appendPoint so a new stroke and its points are added in
        // order across threads.
        synchronized(AppState.strokes) {
            AppState.strokes.add(
                CompanionStroke(
                    colorArgb = if (eraser) 0xFFFFFFFF else currentColor,
                    widthNorm = if (eraser) currentWidth * 3f else currentWidth,
                    eraser = eraser,
                    points = mutableStateListOf(),
                ),
            )
        }
        AppState.bumpCanvas()
    }

    private fun appendPoint(x: Float, y: Float) {
        synchronized(AppState.strokes) {
            // A point arriving before any StrokeBegin is dropped, because lastOrNull gives null on
            // an empty list.
            AppState.strokes.lastOrNull()?.points?.add(x to y)
        }
        AppState.bumpCanvas()
    }
}
