/*
 * Result of a password action, with a nullable ok flag and optional message and error text.
 */
package online.solvolio.app.data.api

data class PasswordActionResponse(
    val ok: Boolean? = null,
    val message: String? = null,
    val error: String? = null,
)
