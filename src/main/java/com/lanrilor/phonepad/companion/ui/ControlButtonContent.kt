/*
 * Supplies the inner content of the control buttons as RowScope extensions, so each can only be
 * called inside a Row-scoped lambda such as a button's content slot. Pair and USB put an icon, a
 * 6dp gap, then the label; the others show text only, with Revoke and Dismiss given their own
 * theme colours.
 */
package com.lanrilor.phonepad.companion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Usb
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.ControlPairContent() {
    // No content description is given; the Text after it names the control.
    Icon(Icons.Filled.QrCode2, contentDescription = null)
    // Inside the row only the spacer's width counts, so this is the 6dp gap between icon and
    // label.
    Spacer(Modifier.size(6.dp))
    Text("Pair")
}

@Composable
fun RowScope.ControlUsbContent() {
    Icon(Icons.Filled.Usb, contentDescription = null)
    Spacer(Modifier.size(6.dp))
    Text("USB")
}

@Composable
fun RowScope.ControlCanvasContent() {
    Text("Canvas")
}

@Composable
fun RowScope.ControlQuitContent() {
    Text("Quit")
}

@Composable
fun RowScope.ControlRevokeContent() {
    // Uses the theme's error colour, unlike the other labels.
    Text("Revoke", color = MaterialTheme.colorScheme.error)
}

@Composable
fun RowScope.ControlDismissContent() {
    // onSecondaryContainer is the Material colour meant for content drawn on a secondaryContainer
    // background.
    Text("Dismiss", color = MaterialTheme.colorScheme.onSecondaryContainer)
}
