/*
 * Builds the canvas window: a header row with the live stroke count and a one-line hint, then a
 * whiteboard filling the rest of the height. CanvasWindowSurface wraps this content in a full-size
 * Surface painted with the theme's surface colour, and the header text reads its colours from the
 * same theme.
 */
package com.lanrilor.phonepad.companion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lanrilor.phonepad.companion.state.AppState

@Composable
fun CanvasWindowContent() {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The count is read from AppState.strokes.size each time this composes, and the label
            // shows the number with no singular case, so one stroke reads "1 strokes".
            Text(
                text = "${AppState.strokes.size} strokes",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // weight(1f) gives the hint whatever row width the count label leaves, and maxLines =
            // 1 keeps a narrow window from making the header taller.
            Text(
                text = "Strokes drawn on your phone appear here in real time.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                modifier = Modifier.weight(1f)
            )
        }
        // weight(1f) hands the whiteboard all the height left below the header; the padding comes
        // after the weight, so it is taken out of that share.
        Whiteboard(modifier = Modifier.weight(1f).padding(14.dp))
    }
}

@Composable
fun CanvasWindowSurface() {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.surface
    ) {
        CanvasWindowContent()
    }
}
