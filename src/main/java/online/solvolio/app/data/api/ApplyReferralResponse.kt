/*
 * Reply to applying a referral; every field is nullable with a null default.
 */
package online.solvolio.app.data.api

data class ApplyReferralResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val message: String? = null,
)
