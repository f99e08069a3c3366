/*
 * Subscription result; every field defaults to null, so callers must handle any of them being
 * absent.
 */
package online.solvolio.app.data.api

data class SubscribeResponse(
    val ok: Boolean? = null,
    val expiresAt: String? = null,
    val insufficientBalance: Boolean? = null,
    val shortfallRub: Double? = null,
    val error: String? = null,
    val message: String? = null,
)
