/*
 * Holds one country entry; every field is nullable with a null default, so callers must handle
 * missing values.
 */
package online.solvolio.app.data.api

data class CountryDto(
    val id: String? = null,
    val code: String? = null,
    val country: String? = null,
    val name: String? = null,
    val countryLabel: String? = null,
    val freeSlots: Int? = null,
    val nodesAvailable: Int? = null,
    val active: Boolean? = null
)
