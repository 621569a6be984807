package co.ixleza.sdk

import android.util.Log

import co.ixleza.sdk.other.log.LogLevel

/**
 * Writes the SDK's messages through android.util.Log, keeping those at or above the set level.
 */
class Logger {
    companion object {
        private const val TAG = "Ixleza"

        @JvmStatic
        var level: LogLevel = LogLevel.INFO

        fun info(message: String) = log(message, LogLevel.INFO)

        fun debug(message: String, error: Throwable? = null) = log(message, LogLevel.DEBUG, error)

        fun error(message: String, error: Throwable? = null) = log(message, LogLevel.ERROR, error)

        /**
         * Public messages are meant for the app's developer and are kept at every level but NONE.
         */
        fun log(isPublic: Boolean, message: String) =
            log(message, if (isPublic) LogLevel.ERROR else LogLevel.DEBUG)

        @JvmOverloads
        fun log(message: String, logLevel: LogLevel? = null, error: Throwable? = null) {
            val messageLevel = logLevel ?: LogLevel.DEBUG
            if (level == LogLevel.NONE || messageLevel.ordinal > level.ordinal) return
            when (messageLevel) {
                LogLevel.ERROR -> Log.e(TAG, message, error)
                LogLevel.INFO -> Log.i(TAG, message, error)
                else -> Log.d(TAG, message, error)
            }
        }
    }
}
