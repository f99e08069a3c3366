/*
 * Describes one symbol; only id is required, and minDepositAmount is a String, not a number.
 */
package online.solvolio.app.data.api

data class CryptoSymbolDto(
    val id: String,
    val name: String? = null,
    val shortName: String? = null,
    val blockchain: String? = null,
    val minDepositAmount: String? = null
)
