/*
 * Password reset payload pairing a token with a password; capToken defaults to null.
 */
package online.solvolio.app.data.api

data class ResetPasswordRequest(
    val token: String,
    val password: String,
    val capToken: String? = null,
)
