package co.ixleza.sdk

/**
 * One metrics report, by name, with its values; sent as a config event.
 */
data class ConfigChange(val name: String, val values: Map<String, String>)
