/*
 * Registration payload: email and password are required, while capToken and referralCode default
 * to null.
 */
package online.solvolio.app.data.api

data class RegisterRequest(
    val email: String,
    val password: String,
    val capToken: String? = null,
    val referralCode: String? = null,
)
