package com.lanrilor.phonepad.companion.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.window.FrameWindowScope

/** Handles a pending one-shot expand request: expands pairing, raises the window and consumes the request. */
fun pairingExpandEffect(
    expandPairing: Boolean,
    windowScope: FrameWindowScope,
    onExpandPairingConsumed: () -> Unit,
    pairingExpanded: MutableState<Boolean>,
) {
    // The consume callback runs last, after the flag has had its effect; if the caller never
    // clears the request, every call repeats the expand.
    if (expandPairing) {
        pairingExpanded.value = true
        windowScope.window.toFront()
        onExpandPairingConsumed()
    }
}
