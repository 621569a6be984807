package co.ixleza.sdk

data class Customer(val email: String?, val phone: String?) {
    /**
     * Whether the email is already hashed.
     */
    @JvmField
    var isHashed: Boolean = false
}
