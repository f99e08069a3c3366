/*
 * Pairs a whole-number amount with a symbol id; both fields are required.
 */
package online.solvolio.app.data.api

data class CryptoTopupRequest(
    val amount: Int,
    val symbolId: String
)
