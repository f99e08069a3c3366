/*
 * Email and password are required; capToken defaults to null when omitted.
 */
package online.solvolio.app.data.api

data class LoginRequest(
    val email: String,
    val password: String,
    val capToken: String? = null
)
