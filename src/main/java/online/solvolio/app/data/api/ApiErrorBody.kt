/*
 * Error payload; both fields default to null, so either may be absent.
 */
package online.solvolio.app.data.api

data class ApiErrorBody(
    val message: String? = null,
    val error: String? = null,
)
