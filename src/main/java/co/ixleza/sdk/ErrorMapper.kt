package co.ixleza.sdk

/**
 * Gives a storage error the key and value that its error event carries.
 */
object ErrorMapper {
    fun map(error: KeeperError): InternalError = InternalError(error.javaClass.simpleName, error.message)
}
