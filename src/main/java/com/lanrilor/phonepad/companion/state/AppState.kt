package com.lanrilor.phonepad.companion.state

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.lanrilor.phonepad.core.protocol.FlowDefinition
import com.lanrilor.phonepad.core.protocol.KeyCode
import java.io.File
import java.net.InetAddress
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow

/** One whiteboard stroke: ARGB colour, width, and points from 0 to 1 across the board. */
data class CompanionStroke(
    val colorArgb: Long,
    val widthNorm: Float,
    val eraser: Boolean,
    val points: SnapshotStateList<Pair<Float, Float>>,
)

/** State shared by the server, the tray and the windows. */
object AppState {
    /**
     * These are StateFlows so they can be read and collected outside composition; the fields below
     * are Compose state for the windows.
     */
    val canvasVisible = MutableStateFlow(false)
    val keyCaptureVisible = MutableStateFlow(false)
    val flowBuilderVisible = MutableStateFlow(false)
    val running = MutableStateFlow(false)

    val connectedDeviceName = mutableStateOf<String?>(null)
    val injectionIssue = mutableStateOf<String?>(null)
    val pairingRequests = mutableIntStateOf(0)
    val selectedMonitor = mutableIntStateOf(0)

    /** This PC's id, kept in ~/.phonepad/pc-uuid so phones recognise it after a restart. */
    val pcUuid: String by lazy {
        val file = File(System.getProperty("user.home"), ".phonepad/pc-uuid")
        // A missing, unreadable or blank file gives a fresh UUID. Saving it is best effort, so if
        // the write fails the id changes on every start.
        runCatching { file.readText().trim() }.getOrNull()?.takeIf { it.isNotEmpty() }
            ?: UUID.randomUUID().toString().also { id ->
                runCatching { file.parentFile.mkdirs(); file.writeText(id) }
            }
    }

    /**
     * Falls back to the Windows, then the Unix, host-name variable, and finally to "PC".
     */
    val pcName: String by lazy {
        runCatching { InetAddress.getLocalHost().hostName }.getOrNull()
            ?: System.getenv("COMPUTERNAME") ?: System.getenv("HOSTNAME") ?: "PC"
    }

    /** The TCP port phones connect to; the server sets the one it bound. */
    @Volatile
    var port: Int = 42800

    val strokes: SnapshotStateList<CompanionStroke> = mutableStateListOf()
    val canvasRevision = mutableIntStateOf(0)

    fun bumpCanvas() {
        canvasRevision.intValue++
    }

    /**
     * Null while no window result is awaited. Volatile so a callback set on one thread is seen on
     * another.
     */
    @Volatile var onConfirmKeyCapture: ((modifiers: List<KeyCode>, key: KeyCode) -> Unit)? = null
    @Volatile var onCancelKeyCapture: (() -> Unit)? = null
    @Volatile var onSaveFlow: ((FlowDefinition) -> Unit)? = null
    @Volatile var onCancelFlowBuilder: (() -> Unit)? = null
}
