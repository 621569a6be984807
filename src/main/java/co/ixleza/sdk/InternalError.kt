/*
 * Pairs a string key with an optional text value for one internal error.
 */
package co.ixleza.sdk

data class InternalError(val key: String, val value: String?)
