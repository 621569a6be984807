package co.ixleza.sdk

/**
 * An HTTP status code and the body read from the answer, if any.
 */
data class HttpResponse<T>(val code: Int, val body: T?)
