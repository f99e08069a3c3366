/*
 * Describes the next referral tier; every count defaults to zero when not supplied.
 */
package online.solvolio.app.data.api

data class ReferralNextTierDto(
    val minReferrals: Int = 0,
    val percent: Int = 0,
    val remaining: Int = 0,
)
