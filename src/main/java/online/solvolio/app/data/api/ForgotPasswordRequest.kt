/*
 * Requires an email; capToken stays null unless the caller supplies one.
 */
package online.solvolio.app.data.api

data class ForgotPasswordRequest(
    val email: String,
    val capToken: String? = null,
)
