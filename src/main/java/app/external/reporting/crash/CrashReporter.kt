package app.external.reporting.crash

import app.analytics.Analytics

/** Reports non-fatal errors through the app's crash reporting (Analytics.logThrowable). */
class CrashReporter private constructor() {

    fun recordException(throwable: Throwable) = Analytics.logThrowable(throwable)

    companion object {
        private val instance = CrashReporter()

        @JvmStatic
        fun getInstance(): CrashReporter = instance
    }
}
