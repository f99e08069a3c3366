/*
 * Carries the outcome of a support action, and all three fields default to null when not given.
 */
package online.solvolio.app.data.api

data class SupportActionResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val message: String? = null,
)
