/*
 * Opens a desktop window that repaints the shared stroke list from AppState on a full-size Compose
 * Canvas. CanvasWindow creates the window only while visible and wraps its content in the app
 * theme. Whiteboard's draw lambda reads AppState.canvasRevision so that a revision bump repaints.
 * It then locks AppState.strokes and draws each stroke with its normalized points scaled to the
 * current canvas size. One-point strokes become dots, longer ones become round-jointed paths, and
 * eraser strokes are painted in the board color.
 */
package com.lanrilor.phonepad.companion.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState
import com.lanrilor.phonepad.companion.state.AppState

/**
 * Whiteboard window. Strokes are stored with normalized coordinates; any
 * change to [AppState.strokes] or [AppState.canvasRevision] re-paints here.
 */
@Composable
fun CanvasWindow(
    onCloseRequest: () -> Unit,
    visible: Boolean,
    darkTheme: Boolean,
) {
    // Returning here takes the window out of composition, so it and its remembered state are
    // disposed, and reopening starts again at 720×540, centered.
    if (!visible) return
    Window(
        onCloseRequest = onCloseRequest,
        title = "PhonePad Canvas",
        state = rememberWindowState(
            width = 720.dp,
            height = 540.dp,
            position = WindowPosition(Alignment.Center),
        ),
    ) { PhonePadDesktopTheme(darkTheme) { CanvasWindowSurface() } }
}

@Composable
internal fun Whiteboard(modifier: Modifier = Modifier) {
    val boardColor = MaterialTheme.colorScheme.surfaceContainerLowest
    // Only the board color is captured; strokes are read from AppState at
    // draw time.
    val onDraw: DrawScope.() -> Unit = remember(boardColor) {
        {
            // Read so that a revision change triggers a redraw.
            AppState.canvasRevision.value
            // The background is filled first and strokes follow in list order, so an eraser only
            // covers strokes that come earlier in the list.
            drawRect(boardColor)
            val w = size.width
            val h = size.height
            // This guards the iteration against writers that lock the same list.
            synchronized(AppState.strokes) {
                for (s in AppState.strokes) {
                    val color = if (s.eraser) boardColor else Color(s.colorArgb)
                    when {
                        s.points.isEmpty() -> Unit
                        // The dot radius of widthNorm × 12 is half the path width of widthNorm ×
                        // 24, so a tap matches a line's thickness. With widthNorm 0.5, a dot has a
                        // 6 px radius and a line is 12 px wide, whatever the canvas size.
                        s.points.size == 1 -> {
                            val (px0, py0) = s.points.first()
                            drawCircle(
                                color = color,
                                radius = s.widthNorm * 12f,
                                center = Offset(px0 * w, py0 * h),
                            )
                        }
                        else -> {
                            val path = Path()
                            val first = s.points.first()
                            // On a 720×540 canvas, the point (0.25, 0.5) lands at (180, 270).
                            path.moveTo(first.first * w, first.second * h)
                            // The first point is already the move target, so only the remaining
                            // points are joined.
                            s.points.drop(1).forEach { (px, py) ->
                                path.lineTo(px * w, py * h)
                            }
                            drawPath(
                                path = path,
                                color = color,
                                style = Stroke(
                                    width = s.widthNorm * 24f,
                                    cap = StrokeCap.Round,
                                    join = StrokeJoin.Round,
                                ),
                            )
                        }
                    }
                }
            }
        }
    }
    Canvas(modifier = modifier.fillMaxSize(), onDraw = onDraw)
}
