/*
 * Carries a required plan name and optional days and pricing figures that default to null.
 */
package online.solvolio.app.data.api

data class PlanDto(
    val plan: String,
    val days: Int? = null,
    val price: Double? = null,
    val basePrice: Double? = null,
    val discountPercent: Double? = null,
)
