/*
 * Profile data for an account, including email verification state, ruble balance and referral
 * details.
 */
package online.solvolio.app.data.api

/**
 * Every property is nullable with a null default, so callers must handle each field being absent.
 */
data class MeResponse(
    val id: String? = null,
    val email: String? = null,
    /** Null = сервер не вернул поле. */
    val emailVerified: Boolean? = null,
    val balanceRub: Double? = null,
    val referralCode: String? = null,
    val referredByCode: String? = null,
    val referralStats: ReferralStatsDto? = null,
)
