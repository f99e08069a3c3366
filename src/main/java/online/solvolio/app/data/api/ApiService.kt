/*
 * Declares the Retrofit endpoints for authentication, plans, subscriptions, top-ups including
 * crypto, referrals and support tickets. Each method suspends and returns a Response wrapper, so a
 * non-2xx status comes back as an unsuccessful Response rather than an exception, and callers must
 * check it and the body, which may be null. Relative paths resolve against the base URL the
 * Retrofit instance was built with.
 */
package online.solvolio.app.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @GET("auth/countries")
    suspend fun countries(): Response<List<CountryDto>>

    /**
     * devices goes into the query string, so devices=2 requests auth/plans?devices=2.
     */
    @GET("auth/plans")
    suspend fun plans(@Query("devices") devices: Int): Response<List<PlanDto>>

    @POST("auth/register-email")
    suspend fun registerEmail(@Body body: RegisterRequest): Response<LoginResponse>

    @POST("auth/login-email")
    suspend fun loginEmail(@Body body: LoginRequest): Response<LoginResponse>

    @POST("auth/forgot-password")
    suspend fun forgotPassword(@Body body: ForgotPasswordRequest): Response<PasswordActionResponse>

    @POST("auth/reset-password")
    suspend fun resetPassword(@Body body: ResetPasswordRequest): Response<PasswordActionResponse>

    @GET("auth/me")
    suspend fun me(): Response<MeResponse>

    @POST("auth/subscribe")
    suspend fun subscribe(@Body body: SubscribeRequest): Response<SubscribeResponse>

    @POST("auth/extend")
    suspend fun extend(@Body body: ExtendRequest): Response<ExtendResponse>

    @POST("auth/topup")
    suspend fun topup(@Body body: TopupRequest): Response<TopupResponse>

    @GET("auth/topup/crypto/enabled")
    suspend fun cryptoEnabled(): Response<CryptoEnabledResponse>

    @GET("auth/topup/crypto/symbols")
    suspend fun cryptoSymbols(): Response<List<CryptoSymbolDto>>

    @POST("auth/topup/crypto")
    suspend fun cryptoTopup(@Body body: CryptoTopupRequest): Response<CryptoTopupResponse>

    /**
     * orderId is URL-encoded into its path segment, as are the other Path arguments in this
     * interface.
     */
    @GET("auth/topup/crypto/{orderId}/status")
    suspend fun cryptoStatus(@Path("orderId") orderId: String): Response<CryptoStatusResponse>

    @GET("auth/configs")
    suspend fun configs(): Response<List<SubscriptionDto>>

    @GET("auth/subscriptions/{subscriptionId}/migration-targets")
    suspend fun migrationTargets(@Path("subscriptionId") subscriptionId: String): Response<MigrationTargetsResponse>

    /**
     * Combines a path ID with a JSON body: the path names the subscription and the body carries
     * everything else.
     */
    @POST("auth/subscriptions/{subscriptionId}/migrate")
    suspend fun migrate(
        @Path("subscriptionId") subscriptionId: String,
        @Body body: MigrateRequest,
    ): Response<MigrateResponse>

    @POST("auth/apply-referral")
    suspend fun applyReferral(@Body body: ApplyReferralRequest): Response<ApplyReferralResponse>

    /**
     * take is sent as a query parameter, so take=20 requests support/tickets?take=20.
     */
    @GET("support/tickets")
    suspend fun supportTickets(@Query("take") take: Int): Response<SupportTicketsResponse>

    @GET("support/unread-count")
    suspend fun supportUnreadCount(): Response<SupportUnreadCountResponse>

    @GET("support/tickets/{ticketId}")
    suspend fun supportTicket(@Path("ticketId") ticketId: String): Response<SupportTicketDto>

    @POST("support/tickets")
    suspend fun createSupportTicket(@Body body: CreateSupportTicketRequest): Response<SupportTicketDto>

    @POST("support/tickets/{ticketId}/messages")
    suspend fun sendSupportMessage(
        @Path("ticketId") ticketId: String,
        @Body body: SendSupportMessageRequest,
    ): Response<SupportMessageDto>

    /**
     * Close and reopen are POSTs with no body; the ticket ID in the path is all they send.
     */
    @POST("support/tickets/{ticketId}/close")
    suspend fun closeSupportTicket(@Path("ticketId") ticketId: String): Response<SupportActionResponse>

    @POST("support/tickets/{ticketId}/reopen")
    suspend fun reopenSupportTicket(@Path("ticketId") ticketId: String): Response<SupportActionResponse>
}
