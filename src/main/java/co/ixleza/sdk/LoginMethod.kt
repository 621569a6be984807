package co.ixleza.sdk

/**
 * How the user logged in. React Native passes the ordinal.
 */
enum class LoginMethod {
    EMAIL,
    PHONE,
    SOCIAL
}
