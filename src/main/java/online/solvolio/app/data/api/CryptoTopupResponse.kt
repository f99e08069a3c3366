/*
 * Holds the reply to a crypto top-up request; every field defaults to null, so any of them may be
 * absent.
 */
package online.solvolio.app.data.api

data class CryptoTopupResponse(
    val ok: Boolean? = null,
    val orderId: String? = null,
    val payUrl: String? = null,
    val walletAddress: String? = null,
    val symbolId: String? = null,
    val amountRub: Int? = null,
    val expiresAt: String? = null,
    val error: String? = null,
    val message: String? = null,
)
