/*
 * Holds a payment status reply with amount, symbol, payment URL, wallet, transaction hash and
 * error text; every field is nullable and defaults to null.
 */
package online.solvolio.app.data.api

data class CryptoStatusResponse(
    val ok: Boolean? = null,
    val status: String? = null,
    val amountRub: Int? = null,
    val symbolId: String? = null,
    val payUrl: String? = null,
    val walletAddress: String? = null,
    val txHash: String? = null,
    val cryptowayStatus: String? = null,
    val error: String? = null,
    val message: String? = null
)
