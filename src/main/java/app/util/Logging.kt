package app.util

/** Top-level forms of LoggingUtils' logging. */
fun logDebug(tag: String, message: String) = LoggingUtils.logDebug(tag, message)

fun logError(tag: String, message: String, throwable: Throwable?) = LoggingUtils.logError(tag, message, throwable)
