/*
 * Top-up result where every field is nullable, so success, payment link, order id and error
 * details may each be missing.
 */
package online.solvolio.app.data.api

data class TopupResponse(
    val ok: Boolean? = null,
    val paymentLink: String? = null,
    val orderId: String? = null,
    val error: String? = null,
    val message: String? = null,
)
