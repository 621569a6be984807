package co.ixleza.sdk

/**
 * What went wrong in the event storage; reported through the SdkMetrics.
 */
sealed class KeeperError(val message: String?) {
    class Message(message: String?) : KeeperError(message)
    class NoResults : KeeperError("No results")
    class QueryFailure(message: String?) : KeeperError(message)
    class DeleteFailure(message: String?) : KeeperError(message)
    class SaveFailure(message: String?) : KeeperError(message)
    class UpdateFailure(message: String?) : KeeperError(message)
}
