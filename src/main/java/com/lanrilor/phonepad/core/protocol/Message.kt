package com.lanrilor.phonepad.core.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** JSON with a "type" field naming each message. */
val PhonePadJson = Json {
    // The SerialName of each message is written under this key.
    classDiscriminator = "type"
    // Extra fields are skipped, but an unknown "type" still fails to decode.
    ignoreUnknownKeys = true
    // Defaults and nulls are written too, so for example a Hello without a token still carries
    // "token":null.
    encodeDefaults = true
}

/**
 * One JSON object a line over the TCP connection, in both directions. The phone's first line is
 * [Hello]; every [InputEvent] is a message of its own.
 */
@Serializable
sealed interface Message {
    /** Phone → PC, first line: pairs with [token] or reconnects with [deviceKey]. */
    @Serializable @SerialName("hello")
    data class Hello(val deviceId: String, val name: String, val token: String? = null, val deviceKey: String? = null) : Message

    /** PC → phone: "accepted" (with the key to reconnect with), "rejected" or "rate_limited". */
    @Serializable @SerialName("auth")
    data class AuthResult(val outcome: String, val deviceKey: String? = null) : Message

    @Serializable @SerialName("rename") data class Rename(val name: String) : Message
    /**
     * The colour is a Long, so opaque ARGB values stay positive; 0xFF000000 is 4278190080, which
     * is beyond Int's range.
     */
    @Serializable @SerialName("brush") data class Brush(val sizePx: Float, val colorArgb: Long) : Message

    /** Phone → PC: record a key combination on this PC; answered by [KeyCaptured] or [KeyCaptureCancelled]. */
    @Serializable @SerialName("capture_key") data object CaptureKey : Message
    /**
     * The modifiers come in the order the capture window records them: Ctrl, Shift, Alt, Meta.
     */
    @Serializable @SerialName("key_captured") data class KeyCaptured(val modifiers: List<KeyCode>, val key: KeyCode) : Message
    @Serializable @SerialName("key_capture_cancelled") data object KeyCaptureCancelled : Message

    /** Phone → PC: build a flow on this PC; answered by [FlowCreated] or [FlowCancelled]. */
    @Serializable @SerialName("create_flow") data object CreateFlow : Message
    @Serializable @SerialName("flow_created") data class FlowCreated(val flow: FlowDefinition) : Message
    @Serializable @SerialName("flow_cancelled") data object FlowCancelled : Message

    /** Phone → PC: run a flow's commands here; answered by [FlowOutput] lines and a [StepFinished] each step. */
    @Serializable @SerialName("run_flow") data class RunFlow(val flow: FlowDefinition) : Message
    @Serializable @SerialName("flow_output") data class FlowOutput(val flowId: String, val stepId: String, val line: String) : Message
    @Serializable @SerialName("step_finished") data class StepFinished(val flowId: String, val stepId: String, val exitCode: Int) : Message

    /**
     * Uses Message's polymorphic serializer so that the "type" field is written; a subclass
     * serializer would leave it out.
     */
    fun encode(): String = PhonePadJson.encodeToString(serializer(), this)

    companion object {
        // Throws on malformed JSON, a missing field or an unknown "type".
        fun decode(line: String): Message = PhonePadJson.decodeFromString(serializer(), line)
    }
}
