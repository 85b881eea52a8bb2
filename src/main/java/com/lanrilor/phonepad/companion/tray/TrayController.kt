package com.lanrilor.phonepad.companion.tray

import com.lanrilor.phonepad.companion.pairing.PairingRegistry
import com.lanrilor.phonepad.companion.server.PhonePadServer
import com.lanrilor.phonepad.companion.state.AppState
import com.lanrilor.phonepad.core.logging.PhonePadLog
import java.awt.CheckboxMenuItem
import java.awt.MenuItem
import java.awt.PopupMenu
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.imageio.ImageIO

/** The tray icon and its menu; without a system tray the app runs on its windows alone. */
class TrayController(
    private val server: PhonePadServer,
    private val registry: PairingRegistry,
    private val onQuit: () -> Unit,
) {
    /**
     * No-ops until wired, so a menu click before then does nothing.
     */
    var onRequestPairingUi: () -> Unit = {}
    var onToggleCanvas: (Boolean) -> Unit = {}

    private var icon: TrayIcon? = null

    fun install() {
        if (!SystemTray.isSupported()) {
            PhonePadLog.w(TAG, "system tray not supported; running without a tray icon")
            return
        }
        // Any failure here, including a missing icon resource (ImageIO.read rejects a null URL) or
        // the tray refusing the icon, is logged and leaves icon null.
        runCatching {
            // Inside apply, state is the item's own new check state after the user's click.
            val canvasItem = CheckboxMenuItem("Show canvas").apply { addItemListener { onToggleCanvas(state) } }
            val menu = PopupMenu().apply {
                add(MenuItem("Pair a phone…").apply { addActionListener { onRequestPairingUi() } })
                add(canvasItem)
                addSeparator()
                add(MenuItem("Quit").apply { addActionListener { onQuit() } })
            }
            TrayIcon(ImageIO.read(javaClass.getResource("/tray-icon.png")), "PhonePad", menu).apply {
                isImageAutoSize = true
                // The canvas window can also be closed on its own, so the check mark is synced
                // before the menu opens.
                addMouseListener(object : MouseAdapter() {
                    override fun mousePressed(e: MouseEvent) {
                        // Setting the state from code raises no item event, so this sync never
                        // calls onToggleCanvas.
                        canvasItem.state = AppState.canvasVisible.value
                    }
                })
                // Added last, so icon is stored only once the tray has accepted it.
                SystemTray.getSystemTray().add(this)
            }
        }.onSuccess { icon = it }
            .onFailure { PhonePadLog.w(TAG, "could not add the tray icon: ${it.message}") }
    }

    /**
     * Does nothing when install added no icon, so it is safe to call twice. Removal errors are
     * ignored.
     */
    fun shutdown() {
        icon?.let { runCatching { SystemTray.getSystemTray().remove(it) } }
        icon = null
    }

    private companion object {
        const val TAG = "TrayController"
    }
}
