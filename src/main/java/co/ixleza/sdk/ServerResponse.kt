package co.ixleza.sdk

/**
 * The state of the website id that the back end's verification answer gives.
 */
sealed class ServerResponse {
    fun isVerified(): Boolean = this == VerificationStatus.Verified

    fun isPreverified(): Boolean = this == VerificationStatus.Preverified
}

sealed class VerificationStatus : ServerResponse() {
    /** No answer yet: events are kept in the pre-verified cache. */
    object Preverified : VerificationStatus()
    object Verified : VerificationStatus()
    object Unverified : VerificationStatus()
    object Inactive : VerificationStatus()
}
