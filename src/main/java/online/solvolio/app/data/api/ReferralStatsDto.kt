/*
 * Holds referral counts and a discount, zero by default, plus a nullable next tier.
 */
package online.solvolio.app.data.api

data class ReferralStatsDto(
    val referralsCount: Int = 0,
    val qualifiedReferralsCount: Int = 0,
    val discountPercent: Int = 0,
    val nextTier: ReferralNextTierDto? = null,
)
