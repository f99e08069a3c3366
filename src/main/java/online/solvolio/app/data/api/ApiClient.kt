/*
 * Wraps a Retrofit service in suspend functions that each turn one HTTP exchange into a Result,
 * catching exceptions so callers get failures as values. Every request passes through an OkHttp
 * chain. An optional hook runs first, then the stored token is attached as a bearer header except
 * on the sign-in and password endpoints, then a basic logger records the call. Each wrapper
 * decides success from the status code and from endpoint-specific body fields. Otherwise it builds
 * a message through parseError from the server's error body, falling back to "HTTP <code>".
 * fetchConfigItems joins the countries and configs endpoints to give each device a server title.
 */
package online.solvolio.app.data.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import online.solvolio.app.data.CountryNames
import online.solvolio.app.data.TokenStore
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Builds its own Moshi, OkHttp client and Retrofit service once at construction and reuses them
 * for every call. beforeRequest, when given, runs before each request on the thread OkHttp uses
 * for it.
 */
class ApiClient(
    private val tokenStore: TokenStore,
    private val beforeRequest: (suspend () -> Unit)? = null
) {
    companion object {
        /**
         * Used when the JVM property named by BASE_URL_PROPERTY is not set.
         */
        const val BASE_URL = "https://api.service.example/"

        /** JVM system property that points the client at another server, such as a local one. */
        const val BASE_URL_PROPERTY = "solvolio.api.baseUrl"
    }

    /**
     * KotlinJsonAdapterFactory maps Kotlin classes by reflection, honouring nullability and
     * default values. The same instance feeds the Retrofit converter and the manual error-body
     * parses in applyReferral, subscribe, migrateSubscription and parseError.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    private val authInterceptor = Interceptor { chain ->
        beforeRequest?.let { hook ->
            try {
                // runBlocking holds the OkHttp thread until the suspend hook finishes. Because of
                // this, the token read just below reflects anything the hook wrote to tokenStore.
                runBlocking { hook() }
            } catch (_: Exception) {
                // Hook failures are ignored; the request goes on with the stored token.
            }
        }
        val req = chain.request()
        val token = tokenStore.token
        // The check uses substring matching on the encoded path, so any path containing one of
        // these fragments, such as "/v1/auth/login-email", goes out without the header.
        val path = req.url.encodedPath
        // Auth endpoints are sent without the bearer token.
        val skipAuth = path.contains("login-email") ||
            path.contains("register-email") ||
            path.contains("forgot-password") ||
            path.contains("reset-password")
        // A null or blank token also leaves the request untouched. header() replaces any
        // Authorization value already on the request instead of adding a second one.
        val newReq = if (!token.isNullOrBlank() && !skipAuth) {
            req.newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        } else req
        chain.proceed(newReq)
    }

    private val logging = HttpLoggingInterceptor().apply {
        // BASIC logs only the request line and the response code, time and size, not headers or
        // bodies, so the bearer token and passwords do not appear in the log.
        level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * Application interceptors run in the order added, so the logger sees the request after the
     * auth header has been applied.
     */
    private val okHttp = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(authInterceptor)
        .addInterceptor(logging)
        .build()

    /**
     * The base URL is read once, when the client is built; changing the system property later has
     * no effect on this instance.
     */
    val api: ApiService = Retrofit.Builder()
        .baseUrl(System.getProperty(BASE_URL_PROPERTY, BASE_URL))
        .client(okHttp)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(ApiService::class.java)

    /**
     * Success needs both a 2xx status and a non-null token in the body. A 2xx reply without a
     * token lands in the error branch, where the error body is null, so the message becomes "HTTP
     * 200".
     */
    suspend fun login(email: String, password: String, capToken: String? = null): Result<LoginResponse> {
        return try {
            val resp = api.loginEmail(LoginRequest(email = email, password = password, capToken = capToken))
            if (resp.isSuccessful && resp.body()?.token != null) {
                Result.success(resp.body()!!)
            } else {
                val err = parseError(resp.errorBody()?.string())
                Result.failure(Exception(err ?: "HTTP ${resp.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun register(
        email: String,
        password: String,
        referralCode: String? = null,
        capToken: String? = null
    ): Result<LoginResponse> {
        return try {
            // A blank referral code becomes null. Moshi skips null properties by default, so the
            // field is then left out of the JSON.
            val ref = referralCode?.takeIf { it.isNotBlank() }
            val resp = api.registerEmail(
                RegisterRequest(email = email, password = password, capToken = capToken, referralCode = ref)
            )
            if (resp.isSuccessful && resp.body()?.token != null) {
                Result.success(resp.body()!!)
            } else {
                val err = parseError(resp.errorBody()?.string())
                Result.failure(Exception(err ?: "HTTP ${resp.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun forgotPassword(email: String, capToken: String? = null): Result<PasswordActionResponse> {
        return try {
            val resp = api.forgotPassword(ForgotPasswordRequest(email = email, capToken = capToken))
            if (resp.isSuccessful) {
                // A 2xx with no body, such as a 204, still counts as success through a locally
                // built response with ok = true.
                Result.success(resp.body() ?: PasswordActionResponse(ok = true))
            } else {
                val err = parseError(resp.errorBody()?.string())
                Result.failure(Exception(err ?: "HTTP ${resp.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun resetPassword(
        token: String,
        password: String,
        capToken: String? = null
    ): Result<PasswordActionResponse> {
        return try {
            val resp = api.resetPassword(
                ResetPasswordRequest(token = token, password = password, capToken = capToken)
            )
            if (resp.isSuccessful) {
                Result.success(resp.body() ?: PasswordActionResponse(ok = true))
            } else {
                val err = parseError(resp.errorBody()?.string())
                Result.failure(Exception(err ?: "HTTP ${resp.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Produces one ConfigItem per device of each subscription, so a subscription with three
     * devices yields three items. A subscription with no devices yields none.
     */
    suspend fun fetchConfigItems(): Result<List<ConfigItem>> {
        return try {
            // A failed countries call, or even a Throwable from it, is swallowed so the configs
            // still load. Titles then rely only on names in the config payload.
            val countriesList = try {
                api.countries().body().orEmpty()
            } catch (_: Throwable) {
                emptyList()
            }
            val serversByCountry = buildServersByCountry(countriesList)
            val resp = api.configs()
            if (resp.isSuccessful) {
                val subs = resp.body().orEmpty()
                val items = subs.flatMap { root ->
                    val plan = root.plan.orEmpty()
                    val expires = root.expiresAt
                    // A missing nodeActive counts as active, and a missing country becomes the
                    // placeholder "??".
                    val nodeActive = root.nodeActive ?: true
                    val maxDev = root.devices.size.coerceAtLeast(1)
                    val country = root.country ?: "??"
                    // The title falls back from serverName to nodeName to name, and then to the
                    // countries list by position. For example, the second device (i = 1) of a "de"
                    // subscription with no names takes the second name listed under "DE". A
                    // missing entry leaves rawTitle null for cleanServerTitle to handle.
                    root.devices.mapIndexed { i, dev ->
                        val rawTitle = root.serverName
                            ?: root.nodeName
                            ?: root.name
                            ?: serversByCountry[country.uppercase(Locale.ROOT)]?.getOrNull(i)
                        ConfigItem(
                            subscriptionId = root.id,
                            country = country,
                            serverTitle = CountryNames.cleanServerTitle(rawTitle, country),
                            plan = plan,
                            expiresAt = expires,
                            nodeActive = nodeActive,
                            deviceId = dev.deviceId,
                            config = dev.config.orEmpty(),
                            deviceCount = maxDev
                        )
                    }
                }
                Result.success(items)
            } else {
                val err = parseError(resp.errorBody()?.string())
                Result.failure(Exception(err ?: "HTTP ${resp.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Groups non-blank server names under their upper-cased country, falling back to code when
     * country is null. Entries lacking both keys or a usable name are skipped. LinkedHashMap and
     * the per-key lists keep the response order, which the index lookup in fetchConfigItems
     * depends on.
     */
    private fun buildServersByCountry(countries: List<CountryDto>): Map<String, List<String>> {
        val out = LinkedHashMap<String, MutableList<String>>()
        for (c in countries) {
            val code = (c.country ?: c.code)?.uppercase(Locale.ROOT) ?: continue
            val name = c.name?.takeIf { it.isNotBlank() } ?: continue
            out.getOrPut(code) { mutableListOf() }.add(name)
        }
        return out
    }

    suspend fun fetchMe(): Result<MeResponse> {
        return try {
            val resp = api.me()
            // Unlike the list endpoints, a 2xx with an empty body is a failure here, reported as
            // "HTTP <code>".
            if (resp.isSuccessful && resp.body() != null) {
                Result.success(resp.body()!!)
            } else {
                val err = parseError(resp.errorBody()?.string())
                Result.failure(Exception(err ?: "HTTP ${resp.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun applyReferral(referralCode: String): Result<ApplyReferralResponse> {
        return try {
            // The code is trimmed and upper-cased with Locale.ROOT so the device locale cannot
            // change letters. For example, " abc12 " is sent as "ABC12".
            val resp = api.applyReferral(ApplyReferralRequest(referralCode.trim().uppercase(Locale.ROOT)))
            // When there is no success body, the error body is parsed as the same response type,
            // so its ok, error and message fields drive the checks below.
            // The error body can be read only once, so both parses below use this copy.
            val errorText = resp.errorBody()?.string()
            // A parse failure of the error body is caught by runCatching and treated as no body at
            // all.
            val body = resp.body() ?: runCatching {
                errorText?.let {
                    moshi.adapter(ApplyReferralResponse::class.java).fromJson(it)
                }
            }.getOrNull()
            // The order matters. ok = true on a 2xx wins first. Then any non-blank error or
            // message fails, even on a 2xx. Then any other 2xx body counts as success. The last
            // branch uses the raw error text or a fixed message.
            when {
                resp.isSuccessful && body?.ok == true -> Result.success(body)
                body != null && (!body.error.isNullOrBlank() || !body.message.isNullOrBlank()) ->
                    Result.failure(Exception(body.error ?: body.message!!))
                resp.isSuccessful && body != null -> Result.success(body)
                else -> {
                    val err = parseError(errorText) ?: "Не удалось применить реферальный код"
                    Result.failure(Exception(err))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun fetchPlans(devices: Int): Result<List<PlanDto>> {
        return try {
            // Device counts below one are raised to one, so plans(0) requests plans for 1 device.
            val resp = api.plans(devices.coerceAtLeast(1))
            if (resp.isSuccessful) Result.success(resp.body().orEmpty())
            else Result.failure(Exception(parseError(resp.errorBody()?.string()) ?: "HTTP ${resp.code()}"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun fetchCountries(): Result<List<CountryDto>> {
        return try {
            val resp = api.countries()
            if (resp.isSuccessful) Result.success(resp.body().orEmpty())
            else Result.failure(Exception(parseError(resp.errorBody()?.string()) ?: "HTTP ${resp.code()}"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun subscribe(country: String, plan: String): Result<SubscribeResponse> {
        return try {
            // The device count sent is always 1, whatever the caller's plan or country.
            val resp = api.subscribe(SubscribeRequest(country = country, plan = plan, deviceCount = 1))
            val errorText = resp.errorBody()?.string()
            val body = resp.body() ?: runCatching {
                errorText?.let { moshi.adapter(SubscribeResponse::class.java).fromJson(it) }
            }.getOrNull()
            when {
                // The balance check runs before any status check. A body flagged
                // insufficientBalance, whether from a 2xx body or a parsed error body, becomes
                // InsufficientBalanceException carrying shortfallRub for the caller.
                body?.insufficientBalance == true -> {
                    val appErr = body.error ?: body.message ?: "Недостаточно средств на балансе"
                    Result.failure(
                        InsufficientBalanceException(
                            shortfallRub = body.shortfallRub,
                            message = appErr
                        )
                    )
                }
                resp.isSuccessful && body?.ok == true -> Result.success(body)
                // A 2xx body with a non-blank expiresAt counts as success even when ok is missing
                // or false.
                resp.isSuccessful && body?.expiresAt?.isNotBlank() == true -> Result.success(body)
                body != null && (!body.error.isNullOrBlank() || !body.message.isNullOrBlank()) ->
                    Result.failure(Exception(body.error ?: body.message!!))
                resp.isSuccessful && body != null -> Result.success(body)
                // Reached when a body was parsed but has no ok, error or message to act on, e.g. a
                // 400 reply of {} yields "HTTP 400".
                body != null -> Result.failure(Exception("HTTP ${resp.code()}"))
                else -> {
                    val err = parseError(errorText)
                    Result.failure(Exception(err ?: "HTTP ${resp.code()}"))
                }
            }
        } catch (e: InsufficientBalanceException) {
            Result.failure(e)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Only the 2xx body is inspected; error bodies go through parseError. Insufficient balance
     * here is a plain Exception, with the balance appended when present, e.g. balanceRub 150 gives
     * a message ending " (150 ₽)".
     */
    suspend fun extend(subscriptionId: String, plan: String): Result<ExtendResponse> {
        return try {
            val resp = api.extend(ExtendRequest(subscriptionId = subscriptionId, plan = plan))
            val body = resp.body()
            if (resp.isSuccessful && body != null) {
                if (body.insufficientBalance == true) {
                    val bal = body.balanceRub?.let { " ($it ₽)" }.orEmpty()
                    Result.failure(Exception("Недостаточно средств на балансе$bal"))
                } else if (!body.expiresAt.isNullOrBlank() || body.ok == true) {
                    Result.success(body)
                } else {
                    Result.failure(Exception(body.error ?: body.message ?: "Ошибка продления"))
                }
            } else {
                val err = parseError(resp.errorBody()?.string())
                Result.failure(Exception(err ?: "HTTP ${resp.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Success requires a non-blank paymentLink. On failure, error or message from a parsed body
     * take precedence over the raw error body.
     */
    suspend fun createCardTopup(amount: Int): Result<TopupResponse> {
        return try {
            val resp = api.topup(TopupRequest(amount = amount))
            val body = resp.body()
            if (resp.isSuccessful && !body?.paymentLink.isNullOrBlank()) {
                Result.success(body!!)
            } else {
                val err = body?.error ?: body?.message
                    ?: parseError(resp.errorBody()?.string())
                    ?: "HTTP ${resp.code()}"
                Result.failure(Exception(err))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun isCryptoEnabled(): Result<Boolean> {
        return try {
            val resp = api.cryptoEnabled()
            if (resp.isSuccessful) {
                // A 2xx with no body or without enabled = true yields success(false), not a
                // failure.
                Result.success(resp.body()?.enabled == true)
            } else {
                Result.failure(Exception(parseError(resp.errorBody()?.string()) ?: "HTTP ${resp.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun fetchCryptoSymbols(): Result<List<CryptoSymbolDto>> {
        return try {
            val resp = api.cryptoSymbols()
            if (resp.isSuccessful) Result.success(resp.body().orEmpty())
            else Result.failure(Exception(parseError(resp.errorBody()?.string()) ?: "HTTP ${resp.code()}"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun createCryptoTopup(amount: Int, symbolId: String): Result<CryptoTopupResponse> {
        return try {
            val resp = api.cryptoTopup(CryptoTopupRequest(amount = amount, symbolId = symbolId))
            val body = resp.body()
            // A missing ok is accepted; only an explicit false rejects. A null body fails because
            // its orderId is then null.
            if (resp.isSuccessful && body?.ok != false && !body?.orderId.isNullOrBlank()) {
                Result.success(body!!)
            } else {
                val err = body?.error ?: body?.message
                    ?: parseError(resp.errorBody()?.string())
                    ?: "HTTP ${resp.code()}"
                Result.failure(Exception(err))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun fetchCryptoStatus(orderId: String): Result<CryptoStatusResponse> {
        return try {
            val resp = api.cryptoStatus(orderId)
            val body = resp.body()
            // Any 2xx body is returned as is; interpreting the order state is left to the caller.
            if (resp.isSuccessful && body != null) {
                Result.success(body)
            } else {
                val err = body?.error ?: body?.message
                    ?: parseError(resp.errorBody()?.string())
                    ?: "HTTP ${resp.code()}"
                Result.failure(Exception(err))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun fetchMigrationTargets(subscriptionId: String): Result<MigrationTargetsResponse> {
        return try {
            val resp = api.migrationTargets(subscriptionId)
            val body = resp.body()
            if (resp.isSuccessful && body != null) {
                Result.success(body)
            } else {
                Result.failure(Exception(parseError(resp.errorBody()?.string()) ?: "HTTP ${resp.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * ok = true is checked before the status code, so it succeeds even on a non-2xx reply whose
     * error body parsed.
     */
    suspend fun migrateSubscription(subscriptionId: String, targetNodeId: String): Result<MigrateResponse> {
        return try {
            val resp = api.migrate(subscriptionId, MigrateRequest(targetNodeId = targetNodeId))
            val errorText = resp.errorBody()?.string()
            val body = resp.body() ?: runCatching {
                errorText?.let { moshi.adapter(MigrateResponse::class.java).fromJson(it) }
            }.getOrNull()
            when {
                body?.ok == true -> Result.success(body)
                body != null && (!body.error.isNullOrBlank() || !body.message.isNullOrBlank()) ->
                    Result.failure(Exception(body.error ?: body.message!!))
                // An explicit ok = false with no error text falls back to a fixed message instead
                // of "HTTP <code>".
                body?.ok == false -> Result.failure(Exception(body.error ?: body.message ?: "Не удалось перенести конфиг"))
                resp.isSuccessful && body != null -> Result.success(body)
                else -> {
                    val err = parseError(errorText)
                    Result.failure(Exception(err ?: "HTTP ${resp.code()}"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun fetchSupportTickets(take: Int = 50): Result<SupportTicketsResponse> {
        return try {
            // take is clamped to 1..50, so 0 becomes 1 and 200 becomes 50.
            val resp = api.supportTickets(take.coerceIn(1, 50))
            val body = resp.body()
            if (resp.isSuccessful && body != null) Result.success(body)
            else Result.failure(supportError(resp))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun createSupportTicket(
        subject: String,
        category: String,
        priority: String,
        text: String
    ): Result<Unit> {
        return try {
            val resp = api.createSupportTicket(
                CreateSupportTicketRequest(subject = subject, category = category, priority = priority, text = text)
            )
            // Only the status matters; any response body is ignored.
            if (resp.isSuccessful) Result.success(Unit) else Result.failure(supportError(resp))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun fetchSupportTicket(ticketId: String): Result<SupportTicketDto> {
        return try {
            val resp = api.supportTicket(ticketId)
            val body = resp.body()
            if (resp.isSuccessful && body != null) Result.success(body)
            else Result.failure(supportError(resp))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun sendSupportMessage(ticketId: String, text: String): Result<Unit> {
        return try {
            val resp = api.sendSupportMessage(ticketId, SendSupportMessageRequest(text = text))
            if (resp.isSuccessful) Result.success(Unit) else Result.failure(supportError(resp))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun closeSupportTicket(ticketId: String): Result<Unit> =
        supportAction { api.closeSupportTicket(ticketId) }

    suspend fun reopenSupportTicket(ticketId: String): Result<Unit> =
        supportAction { api.reopenSupportTicket(ticketId) }

    suspend fun fetchSupportUnreadCount(): Result<Int> {
        return try {
            val resp = api.supportUnreadCount()
            // A 2xx without a body or count reports zero unread.
            if (resp.isSuccessful) Result.success(resp.body()?.unreadCount ?: 0)
            else Result.failure(supportError(resp))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Shared by close and reopen. Any 2xx is success, and the response body is not read.
     */
    private suspend fun supportAction(call: suspend () -> Response<SupportActionResponse>): Result<Unit> {
        return try {
            val resp = call()
            if (resp.isSuccessful) Result.success(Unit) else Result.failure(supportError(resp))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The support calls fail with ApiHttpException carrying the status code, so callers can branch
     * on it. The other methods use plain Exception. Reading errorBody here consumes it.
     */
    private fun supportError(resp: Response<*>): ApiHttpException =
        ApiHttpException(resp.code(), parseError(resp.errorBody()?.string()) ?: "HTTP ${resp.code()}")

    /**
     * Returns null for a null or blank body, so callers fall back to "HTTP <code>". A JSON body
     * yields message before error, which is the reverse of the body checks in the methods above.
     * Malformed JSON, or JSON with neither field, returns the raw text. For example,
     * {"error":"bad"} gives "bad", and a plain "Bad Gateway" page is returned unchanged.
     */
    private fun parseError(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        return try {
            val parsed = moshi.adapter(ApiErrorBody::class.java).fromJson(raw)
            parsed?.message ?: parsed?.error ?: raw
        } catch (_: Exception) {
            raw
        }
    }
}
