package com.lanrilor.phonepad.core.protocol

import kotlinx.serialization.Serializable

/** One shell command of a flow; a null working directory means the companion's own. */
@Serializable
data class FlowStep(
    val id: String,
    val label: String,
    val command: String,
    val workingDirectory: String? = null,
)

/**
 * FlowOutput and StepFinished refer back to a flow and step by these ids. runInParallel is written
 * even when false, because encodeDefaults is on.
 */
@Serializable
data class FlowDefinition(
    val id: String,
    val name: String,
    val steps: List<FlowStep>,
    val runInParallel: Boolean = false,
)
