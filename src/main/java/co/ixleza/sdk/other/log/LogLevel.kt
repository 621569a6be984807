package co.ixleza.sdk.other.log

/**
 * How much the SDK logs, from nothing to everything. React Native passes the ordinal.
 */
enum class LogLevel {
    NONE,
    ERROR,
    INFO,
    DEBUG
}
