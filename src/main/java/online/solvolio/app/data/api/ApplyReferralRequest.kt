/*
 * Request body holding the single referral code sent to applyReferral.
 */
package online.solvolio.app.data.api

data class ApplyReferralRequest(
    val referralCode: String,
)
