package com.lanrilor.phonepad.core.logging

/** Severity of a log line, in rising order. */
enum class LogLevel { INFO, WARN, ERROR }

/**
 * Process-wide logger. Until [install] is called every line is dropped, so code that logs before
 * the sink exists never fails.
 */
object PhonePadLog {
    @Volatile
    private var sink: ((LogLevel, String, String, Throwable?) -> Unit)? = null

    @Volatile
    private var minimumLevel: LogLevel = LogLevel.INFO

    fun install(sink: (level: LogLevel, tag: String, message: String, throwable: Throwable?) -> Unit, minimumLevel: LogLevel) {
        // The level is written before the sink, so any thread that sees the new sink also sees the
        // new level.
        this.minimumLevel = minimumLevel
        this.sink = sink
    }

    fun i(tag: String, message: String) = log(LogLevel.INFO, tag, message, null)

    fun w(tag: String, message: String) = log(LogLevel.WARN, tag, message, null)

    fun e(tag: String, message: String, throwable: Throwable? = null) = log(LogLevel.ERROR, tag, message, throwable)

    private fun log(level: LogLevel, tag: String, message: String, throwable: Throwable?) {
        // Levels compare by declaration order, so a WARN minimum drops INFO but keeps ERROR.
        if (level < minimumLevel) return
        sink?.invoke(level, tag, message, throwable)
    }
}
