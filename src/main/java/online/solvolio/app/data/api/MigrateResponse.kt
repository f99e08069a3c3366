/*
 * Migration outcome with a nullable ok flag plus optional error and message text.
 */
package online.solvolio.app.data.api

data class MigrateResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val message: String? = null,
)
