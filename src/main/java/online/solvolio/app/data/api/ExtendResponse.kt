/*
 * Reply fields for an extend call, all nullable and null by default, including the balance
 * details.
 */
package online.solvolio.app.data.api

data class ExtendResponse(
    val ok: Boolean? = null,
    val expiresAt: String? = null,
    val error: String? = null,
    val insufficientBalance: Boolean? = null,
    val balanceRub: Double? = null,
    val message: String? = null
)
