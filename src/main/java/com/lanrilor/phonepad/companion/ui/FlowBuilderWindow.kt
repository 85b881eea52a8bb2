/*
 * Shows a desktop window where the user composes a named list of shell commands and hands the
 * result to the caller as a FlowDefinition. The form fields, the parallel flag and the app search
 * query live in remembered Compose state. Installed applications are discovered once and offered
 * as one-click launch commands. The quick-add buttons and the app entries all edit the multi-line
 * commands text through appendCommand. Saving splits that text into FlowStep objects that share
 * the optional working directory and passes the flow to onSave, while Cancel or closing the window
 * calls onCancel.
 */
package com.lanrilor.phonepad.companion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState
import com.lanrilor.phonepad.core.protocol.FlowDefinition
import com.lanrilor.phonepad.core.protocol.FlowStep
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun FlowBuilderWindow(
    visible: Boolean,
    darkTheme: Boolean,
    onSave: (FlowDefinition) -> Unit,
    onCancel: () -> Unit,
) {
    // Returning before any remember call means that hiding the window drops all of its state.
    // Showing it again starts with empty fields and runs app discovery again.
    if (!visible) return

    var name by remember { mutableStateOf("") }
    var directory by remember { mutableStateOf("") }
    var commands by remember { mutableStateOf("") }
    var runInParallel by remember { mutableStateOf(false) }
    var appQuery by remember { mutableStateOf("") }
    // The list starts empty and is replaced once discoverApplications returns, which runs on the
    // IO dispatcher rather than the UI thread. Until then the search label reads "Search 0 apps".
    val applications by produceState<List<LaunchableApplication>>(emptyList()) {
        value = withContext(Dispatchers.IO) { discoverApplications() }
    }
    // Opens a 680 by 600 dp window centred on the screen.
    val state = rememberWindowState(position = WindowPosition(Alignment.Center), width = 680.dp, height = 600.dp)

    Window(
        onCloseRequest = onCancel,
        state = state,
        title = "PhonePad — Create Flow",
        alwaysOnTop = true,
    ) {
        // Keyed on Unit, so this runs once each time the window enters composition and raises it
        // above other windows.
        LaunchedEffect(Unit) {
            window.toFront()
        }
        PhonePadDesktopTheme(darkTheme = darkTheme) {
            Surface(modifier = Modifier.fillMaxSize()) {
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        "Create a Flow",
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    Text(
                        "Commands run on this PC. Output and progress appear on the phone.",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Flow name") },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = directory,
                        onValueChange = { directory = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Default working directory (optional)") },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = commands,
                        onValueChange = { commands = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Commands, one per line") },
                        supportingText = {
                            Text("Tip: .\\gradlew.bat build  ·  adb devices  ·  certutil -hashfile")
                        },
                        singleLine = false,
                        minLines = 8,
                    )
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Checkbox(
                            checked = runInParallel,
                            onCheckedChange = { runInParallel = it },
                        )
                        Text(
                            "Run steps in parallel (launch all commands simultaneously)",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each quick-add button appends its command as a new line instead of
                        // overwriting what was typed.
                        OutlinedButton(onClick = { commands = appendCommand(commands, "./gradlew build") }) {
                            Text("+ Build")
                        }
                        OutlinedButton(onClick = { commands = appendCommand(commands, "git status") }) {
                            Text("+ Git status")
                        }
                    }
                    Text(
                        "Launch an installed app",
                        style = MaterialTheme.typography.titleSmall,
                    )
                    OutlinedTextField(
                        value = appQuery,
                        onValueChange = { appQuery = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Search ${applications.size} apps found on this PC") },
                        singleLine = true,
                    )
                    // Matching is a case-insensitive substring test. An empty query matches every
                    // app, so the first five discovered apps are listed before anything is typed.
                    val matchingApps = applications
                        .filter { it.name.contains(appQuery, ignoreCase = true) }
                        .take(5)
                    // Shown only for a non-blank query, so an empty list with an empty query stays
                    // silent, for example while discovery is still running.
                    if (matchingApps.isEmpty() && appQuery.isNotBlank()) {
                        Text(
                            "No matching installed app.",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Picking an app appends its command the same way the quick-add buttons do, so
                    // several apps can be queued as separate steps.
                    matchingApps.forEach { app ->
                        TextButton(onClick = { commands = appendCommand(commands, app.command) }) {
                            Text("+ Launch ${app.name}")
                        }
                    }

                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        OutlinedButton(onClick = onCancel) { Text("Cancel") }
                        // Save needs a non-blank name and at least one line with visible text.
                        // Commands made only of blank or whitespace lines, such as "\n  \n", keep
                        // the button disabled.
                        val valid = name.isNotBlank() && commands.lineSequence().any { it.isNotBlank() }
                        // A blank directory becomes null, so no step gets a working directory.
                        // Lines are trimmed and empty ones dropped before numbering, so "a\n\n b"
                        // gives "Step 1" running "a" and "Step 2" running "b". Each step and the
                        // flow get their own random UUID, and the name is passed trimmed.
                        Button(
                            enabled = valid,
                            onClick = {
                                val workingDirectory = directory.trim().ifBlank { null }
                                val steps = commands
                                    .lineSequence()
                                    .map(String::trim)
                                    .filter(String::isNotEmpty)
                                    .mapIndexed { index, command ->
                                        FlowStep(
                                            id = UUID.randomUUID().toString(),
                                            label = "Step ${index + 1}",
                                            command = command,
                                            workingDirectory = workingDirectory,
                                        )
                                    }
                                    .toList()
                                onSave(FlowDefinition(UUID.randomUUID().toString(), name.trim(), steps, runInParallel))
                            },
                        ) { Text("Save Flow") }
                    }
                }
            }
        }
    }
}

/**
 * Joins with a newline so each added command becomes its own step. When the current text is blank
 * it is replaced rather than kept: "" plus "git status" gives "git status", while "a" plus "git
 * status" gives "a\ngit status". Whitespace-only text is discarded as well.
 */
private fun appendCommand(current: String, command: String): String =
    if (current.isBlank()) command else "$current\n$command"
