/*
 * Carries the amount for a top-up request as a whole number.
 */
package online.solvolio.app.data.api

data class TopupRequest(
    val amount: Int,
)
