// Stand-in for the app's backend HTTP server, which can't be had here: an in-memory server on 127.0.0.1 for tests and local runs.
package stubs.backend

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/*
 * Serves every route of the app's ApiService, keeping all state in memory, plus admin routes
 * (no token, loopback only) through which tests move money, switch nodes off, expire
 * subscriptions and answer support tickets. Payments are never made here: card and crypto orders
 * stay unpaid until an admin route says otherwise.
 */

// ---- The server's data tables ----

/** The node table (a fresh copy per server, as admin routes change it); capacity is counted in devices. */
private fun nodeTable() = listOf(
    Node("nl-1", "NL", "Amsterdam-1", "nl1.vpn.example", capacity = 100),
    Node("nl-2", "NL", "Amsterdam-2", "nl2.vpn.example", capacity = 3),
    Node("de-1", "DE", "Frankfurt-1", "de1.vpn.example", capacity = 100),
    Node("fi-1", "FI", "Helsinki-1", "fi1.vpn.example", capacity = 2),
    Node("se-1", "SE", "Stockholm-1", "se1.vpn.example", capacity = 100, active = false),
)

private val COUNTRY_LABELS = mapOf("NL" to "Нидерланды", "DE" to "Германия", "FI" to "Финляндия", "SE" to "Швеция")
private class Plan(val code: String, val days: Int, val pricePerDevice: Double)
private val PLANS = listOf(Plan("3d", 3, 29.0), Plan("1m", 30, 199.0), Plan("3m", 90, 499.0))

/** Referral discount tiers, by the number of qualified referrals (referred users who bought a subscription). */
private class Tier(val minReferrals: Int, val percent: Int)
private val REFERRAL_TIERS = listOf(Tier(1, 5), Tier(3, 10), Tier(10, 15))
private class CryptoSymbol(val id: String, val name: String, val shortName: String, val blockchain: String, val minDeposit: String)

private val CRYPTO_SYMBOLS = listOf(
    CryptoSymbol("usdt-trc20", "Tether", "USDT", "TRON", "1"),
    CryptoSymbol("btc", "Bitcoin", "BTC", "Bitcoin", "0.0001"),
    CryptoSymbol("ton", "Toncoin", "TON", "TON", "0.5"),
)

private val SUPPORT_CATEGORIES = setOf("connection", "payment", "subscription", "refund", "referral", "account", "other")
private val SUPPORT_PRIORITIES = setOf("low", "normal", "high")
private const val MAX_DEVICES = 5
private const val MAX_EXTEND_DEVICES = 3
private const val MIN_TOPUP = 19
private const val MAX_TOPUP = 5000
private const val WG_PORT = 51820
private const val RESET_LINK = "https://invite.example/reset-password?token="
private val RESET_TTL: Duration = Duration.ofHours(1)
private val CRYPTO_TTL: Duration = Duration.ofMinutes(30)

// ---- In-memory state ----

private class User(
    val id: String, val email: String, var salt: String, var passwordHash: String,
    val referralCode: String, var referredByCode: String?,
    var emailVerified: Boolean = false, var balanceRub: Double = 0.0, var hasPurchased: Boolean = false,
)

private class AwgParams(val jc: Int, val jmin: Int, val jmax: Int, val s1: Int, val s2: Int, val h: List<Long>)

/** A VPN node; its peer key and AmneziaWG obfuscation settings are made up once per server run. */
private class Node(val id: String, val country: String, val name: String, val host: String, var capacity: Int, var active: Boolean = true) {
    // This peer key is random clamped bytes rather than one derived from a private key, unlike a
    // real WireGuard node's public key, so no handshake could complete with it.
    val publicKey = randomKey()
    val awg = randomAwg()
    var nextHost = 0
}

private class Device(val id: String, val privateKey: String, var address: String)

private class Subscription(
    val id: String, val userId: String, var nodeId: String, var plan: String,
    var expiresAt: Instant, val devices: List<Device>, val createdAt: Instant,
)

private class ResetToken(val userId: String, val email: String, val expiresAt: Instant, var used: Boolean = false)

private class Order(
    val id: String, val userId: String, val amountRub: Int, val crypto: Boolean,
    val symbolId: String? = null, val walletAddress: String? = null, val expiresAt: Instant? = null, var status: String = "pending",
)

private class Message(val id: String, val authorType: String, val text: String, val createdAt: Instant)

private class Ticket(
    val id: String, val userId: String, val number: Int, val subject: String,
    val category: String, val priority: String, val createdAt: Instant,
) {
    var status = "open"
    var userUnreadCount = 0
    var updatedAt: Instant = createdAt
    val messages = mutableListOf<Message>()
}

// ---- HTTP plumbing ----

private class Call(val method: String, val segments: List<String>, val query: Map<String, String>, val body: Map<String, Any?>, val auth: String?) {
    /** Matches a route pattern in which each "*" segment matches anything; returns the wildcard values. */
    fun match(method: String, pattern: String): List<String>? {
        val parts = pattern.split("/")
        if (method != this.method || parts.size != segments.size) return null
        val params = mutableListOf<String>()
        for ((p, s) in parts.zip(segments)) {
            if (p == "*") params += s else if (p != s) return null
        }
        return params
    }
}

private class Reply(val code: Int, val json: Any?, val html: String? = null)
private class Fail(val code: Int, val payload: Map<String, Any?>) : RuntimeException(payload["error"]?.toString())

private fun fail(code: Int, error: String, vararg extra: Pair<String, Any?>): Nothing =
    throw Fail(code, mapOf("ok" to false, "error" to error) + extra)

private fun ok(vararg fields: Pair<String, Any?>) = Reply(200, mapOf(*fields))
private fun Map<String, Any?>.str(key: String): String? = (this[key] as? String)?.trim()?.takeIf { it.isNotEmpty() }

private fun Map<String, Any?>.int(key: String): Int? {
    val n = this[key] as? Number ?: return null
    val d = n.toDouble()
    if (d % 1.0 != 0.0 || d > Int.MAX_VALUE || d < Int.MIN_VALUE) fail(400, "Поле $key должно быть целым числом")
    return d.toInt()
}

private fun money(x: Double): Double = Math.round(x * 100) / 100.0
private val random = SecureRandom()
private fun randomBytes(n: Int) = ByteArray(n).also { random.nextBytes(it) }
private fun randomHex(bytes: Int) = randomBytes(bytes).joinToString("") { "%02x".format(it) }

/** A Curve25519-shaped private key (clamped 32 random bytes), base64. */
private fun randomKey(): String {
    val k = randomBytes(32)
    k[0] = (k[0].toInt() and 248).toByte()
    k[31] = ((k[31].toInt() and 127) or 64).toByte()
    return Base64.getEncoder().encodeToString(k)
}

private fun randomAwg(): AwgParams {
    val jmin = 40 + random.nextInt(21)
    val s1 = 15 + random.nextInt(136)
    var s2 = 15 + random.nextInt(136)
    if (s1 + 56 == s2) s2++ // AmneziaWG requires S1 + 56 != S2
    val h = generateSequence { 5L + random.nextInt(Int.MAX_VALUE - 5) }.distinct().take(4).toList()
    return AwgParams(3 + random.nextInt(8), jmin, jmin + 20 + random.nextInt(181), s1, s2, h)
}

class StubBackend {
    private val lock = Any()
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** "http://127.0.0.1:PORT/", set by start(). */
    lateinit var baseUrl: String
        private set

    private val nodes = nodeTable()
    private val users = mutableListOf<User>()
    private val sessions = mutableMapOf<String, String>() // token -> userId
    private val resetTokens = mutableMapOf<String, ResetToken>()
    private val subscriptions = mutableListOf<Subscription>()
    private val orders = mutableMapOf<String, Order>()
    private val tickets = mutableListOf<Ticket>()
    private var nextTicketNumber = 1001

    fun start(port: Int = 0): StubBackend {
        check(server == null) { "already started" }
        val srv = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        srv.executor = pool
        srv.createContext("/") { handle(it) }
        srv.start()
        server = srv
        executor = pool
        baseUrl = "http://127.0.0.1:${srv.address.port}/"
        return this
    }

    fun stop() {
        server?.stop(0).also { server = null }
        executor?.shutdownNow().also { executor = null }
    }

    /** The newest unspent reset token sent to this email, standing in for reading the mail. */
    fun lastResetToken(email: String): String? = synchronized(lock) {
        resetTokens.entries.lastOrNull { it.value.email == email.trim().lowercase() && !it.value.used }?.key
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val call = readCall(ex)
            synchronized(lock) { route(call) }
        } catch (f: Fail) {
            Reply(f.code, f.payload)
        } catch (e: Exception) {
            Reply(500, mapOf("ok" to false, "error" to "Внутренняя ошибка сервера: ${e.message}"))
        }
        val bytes = (reply.html ?: json.toJson(reply.json)).toByteArray()
        ex.responseHeaders.set("Content-Type", if (reply.html != null) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        try {
            ex.sendResponseHeaders(reply.code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        } catch (_: IOException) {
            // The client went away.
        } finally {
            ex.close()
        }
    }

    private fun readCall(ex: HttpExchange): Call {
        val segments = ex.requestURI.rawPath.split("/").filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
        val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val text = ex.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val body: Map<String, Any?> = if (text.isBlank()) emptyMap() else {
            val parsed = try {
                json.fromJson(text)
            } catch (e: Exception) {
                if (e is IOException || e is JsonDataException) fail(400, "Некорректный JSON") else throw e
            }
            @Suppress("UNCHECKED_CAST")
            parsed as? Map<String, Any?> ?: fail(400, "Ожидался JSON-объект")
        }
        return Call(ex.requestMethod.uppercase(), segments, query, body, ex.requestHeaders.getFirst("Authorization"))
    }

    private fun route(c: Call): Reply {
        val b = c.body
        // Routes open without a token.
        c.match("POST", "auth/register-email")?.let { return register(b) }
        c.match("POST", "auth/login-email")?.let { return login(b) }
        c.match("POST", "auth/forgot-password")?.let { return forgotPassword(b) }
        c.match("POST", "auth/reset-password")?.let { return resetPassword(b) }
        c.match("GET", "pay/*")?.let { return payPage(it[0]) }
        if (c.segments.firstOrNull() == "admin") return admin(c)

        val token = c.auth?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
        // A bare 401 without a body: callers read it by its status ("HTTP 401"), as ConfigsActivity does.
        val user = token?.let { sessions[it] }?.let { id -> users.first { it.id == id } }
            ?: return Reply(401, null, html = "")

        c.match("GET", "auth/me")?.let { return Reply(200, meJson(user)) }
        c.match("POST", "auth/apply-referral")?.let { return applyReferral(user, b) }
        c.match("GET", "auth/countries")?.let { return Reply(200, nodes.map { countryJson(it) }) }
        c.match("GET", "auth/plans")?.let { return plans(user, c.query) }
        c.match("POST", "auth/subscribe")?.let { return subscribe(user, b) }
        c.match("POST", "auth/extend")?.let { return extend(user, b) }
        c.match("GET", "auth/configs")?.let {
            return Reply(200, subscriptions.filter { it.userId == user.id }.sortedBy { it.createdAt }.map { subscriptionJson(it) })
        }
        c.match("GET", "auth/subscriptions/*/migration-targets")?.let { return migrationTargets(ownSubscription(user, it[0])) }
        c.match("POST", "auth/subscriptions/*/migrate")?.let { return migrate(ownSubscription(user, it[0]), b) }
        c.match("POST", "auth/topup")?.let { return cardTopup(user, b) }
        c.match("GET", "auth/topup/crypto/enabled")?.let { return ok("enabled" to true) }
        c.match("GET", "auth/topup/crypto/symbols")?.let {
            return Reply(200, CRYPTO_SYMBOLS.map {
                mapOf("id" to it.id, "name" to it.name, "shortName" to it.shortName, "blockchain" to it.blockchain, "minDepositAmount" to it.minDeposit)
            })
        }
        c.match("POST", "auth/topup/crypto")?.let { return cryptoTopup(user, b) }
        c.match("GET", "auth/topup/crypto/*/status")?.let { return cryptoStatus(user, it[0]) }
        c.match("GET", "support/tickets")?.let { return ticketList(user, c.query) }
        c.match("POST", "support/tickets")?.let { return createTicket(user, b) }
        c.match("GET", "support/unread-count")?.let {
            return ok("unreadCount" to tickets.filter { it.userId == user.id }.sumOf { it.userUnreadCount })
        }
        c.match("GET", "support/tickets/*")?.let {
            val t = ownTicket(user, it[0])
            t.userUnreadCount = 0
            return Reply(200, ticketJson(t, allMessages = true))
        }
        c.match("POST", "support/tickets/*/messages")?.let { return userMessage(ownTicket(user, it[0]), b) }
        c.match("POST", "support/tickets/*/close")?.let { return setTicketStatus(ownTicket(user, it[0]), "closed") }
        c.match("POST", "support/tickets/*/reopen")?.let { return setTicketStatus(ownTicket(user, it[0]), "open") }
        fail(404, "Не найдено: ${c.method} /${c.segments.joinToString("/")}")
    }

    // ---- Accounts ----

    private fun findUser(email: String?): User? = email?.lowercase()?.let { e -> users.firstOrNull { it.email == e } }

    private fun register(b: Map<String, Any?>): Reply {
        val email = b.str("email")?.lowercase() ?: fail(400, "Укажите email")
        val password = b["password"] as? String ?: fail(400, "Укажите пароль")
        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) fail(400, "Некорректный email")
        checkPassword(password)
        if (findUser(email) != null) fail(409, "Пользователь с таким email уже зарегистрирован")
        // An unknown referral code is ignored.
        val ref = b.str("referralCode")?.uppercase()
        val referrer = ref?.let { code -> users.firstOrNull { it.referralCode == code } }
        val salt = randomHex(16)
        val user = User(newId(), email, salt, hash(salt, password), newReferralCode(), referrer?.referralCode)
        users += user
        return loginReply(user)
    }

    private fun login(b: Map<String, Any?>): Reply {
        val user = findUser(b.str("email"))
        val password = b["password"] as? String
        if (user == null || password == null || hash(user.salt, password) != user.passwordHash) {
            fail(401, "Неверный email или пароль")
        }
        return loginReply(user)
    }

    private fun loginReply(user: User): Reply {
        val token = randomHex(32)
        sessions[token] = user.id
        return ok("token" to token, "user" to mapOf("id" to user.id, "email" to user.email, "emailVerified" to user.emailVerified))
    }

    private fun forgotPassword(b: Map<String, Any?>): Reply {
        val email = b.str("email")?.lowercase() ?: fail(400, "Укажите email")
        val user = findUser(email)
        if (user != null) {
            val token = randomHex(24)
            resetTokens[token] = ResetToken(user.id, user.email, now().plus(RESET_TTL))
            // Stands in for the mail the real server would send.
            println("[stub-backend] password reset mail to ${user.email}: $RESET_LINK$token")
        }
        // The same answer either way, so accounts can't be probed.
        return ok("ok" to true, "message" to "Если такой email зарегистрирован, мы отправили на него ссылку для сброса пароля")
    }

    private fun resetPassword(b: Map<String, Any?>): Reply {
        val token = b.str("token") ?: fail(400, "Ссылка устарела или уже использована")
        val password = b["password"] as? String ?: fail(400, "Укажите пароль")
        val entry = resetTokens[token]
        if (entry == null || entry.used || now().isAfter(entry.expiresAt)) fail(400, "Ссылка устарела или уже использована")
        checkPassword(password)
        entry.used = true
        val user = users.first { it.id == entry.userId }
        user.salt = randomHex(16)
        user.passwordHash = hash(user.salt, password)
        user.emailVerified = true // the link could only be opened from the mailbox
        sessions.values.removeAll { it == user.id } // old sessions end with the old password
        return ok("ok" to true, "message" to "Пароль изменён")
    }

    private fun checkPassword(password: String) {
        if (password.length < 6) fail(400, "Пароль должен быть не короче 6 символов")
    }

    private fun meJson(u: User): Map<String, Any?> = mapOf(
        "id" to u.id, "email" to u.email, "emailVerified" to u.emailVerified, "balanceRub" to money(u.balanceRub),
        "referralCode" to u.referralCode, "referredByCode" to u.referredByCode, "referralStats" to referralStats(u),
    )

    private fun referralStats(u: User): Map<String, Any?> {
        val referrals = users.filter { it.referredByCode == u.referralCode }
        val qualified = referrals.count { it.hasPurchased }
        val next = REFERRAL_TIERS.firstOrNull { it.minReferrals > qualified } ?: REFERRAL_TIERS.last()
        return mapOf(
            "referralsCount" to referrals.size,
            "qualifiedReferralsCount" to qualified,
            "discountPercent" to discountPercent(u),
            // At the top tier nextTier is that tier with remaining 0.
            "nextTier" to mapOf("minReferrals" to next.minReferrals, "percent" to next.percent, "remaining" to (next.minReferrals - qualified).coerceAtLeast(0)),
        )
    }

    private fun discountPercent(u: User): Int {
        val qualified = users.count { it.referredByCode == u.referralCode && it.hasPurchased }
        return REFERRAL_TIERS.lastOrNull { qualified >= it.minReferrals }?.percent ?: 0
    }

    private fun applyReferral(user: User, b: Map<String, Any?>): Reply {
        val code = b.str("referralCode")?.uppercase() ?: fail(400, "Укажите реферальный код")
        val referrer = users.firstOrNull { it.referralCode == code } ?: fail(400, "Реферальный код не найден")
        if (referrer.id == user.id) fail(400, "Нельзя применить собственный реферальный код")
        if (user.referredByCode != null) fail(400, "Реферальный код уже применён")
        user.referredByCode = referrer.referralCode
        return ok("ok" to true, "message" to "Реферальный код применён")
    }

    // ---- Catalogue ----

    private fun freeSlots(n: Node): Int =
        (n.capacity - subscriptions.filter { it.nodeId == n.id }.sumOf { it.devices.size }).coerceAtLeast(0)

    private fun node(id: String): Node = nodes.first { it.id == id }

    private fun countryJson(n: Node): Map<String, Any?> = mapOf(
        "id" to n.id, "code" to n.country, "country" to n.country, "name" to n.name,
        "countryLabel" to (COUNTRY_LABELS[n.country] ?: n.country), "freeSlots" to freeSlots(n),
        "nodesAvailable" to nodes.count { it.country == n.country && it.active && freeSlots(it) > 0 },
        "active" to n.active,
    )

    private fun plan(code: String?): Plan = PLANS.firstOrNull { it.code == code } ?: fail(400, "Неизвестный тариф: ${code ?: "—"}")

    /** Undiscounted and discounted price of a plan for some devices, with the user's referral discount. */
    private fun price(user: User, plan: Plan, devices: Int): Pair<Double, Double> {
        val base = money(plan.pricePerDevice * devices)
        return base to money(base * (100 - discountPercent(user)) / 100.0)
    }

    private fun plans(user: User, query: Map<String, String>): Reply {
        val devices = query["devices"]?.let { it.toIntOrNull() ?: fail(400, "Некорректное число устройств") } ?: 1
        if (devices !in 1..MAX_DEVICES) fail(400, "Число устройств должно быть от 1 до $MAX_DEVICES")
        return Reply(200, PLANS.map { p ->
            val (base, price) = price(user, p, devices)
            mapOf("plan" to p.code, "days" to p.days, "price" to price, "basePrice" to base, "discountPercent" to discountPercent(user).toDouble())
        })
    }

    // ---- Subscriptions ----

    private fun ownSubscription(user: User, id: String): Subscription =
        subscriptions.firstOrNull { it.id == id && it.userId == user.id } ?: fail(404, "Подписка не найдена")

    private fun subscribe(user: User, b: Map<String, Any?>): Reply {
        val country = b.str("country")?.uppercase() ?: fail(400, "Укажите страну")
        val plan = plan(b.str("plan"))
        val count = b.int("deviceCount") ?: b.int("devices") ?: 1
        if (count !in 1..MAX_DEVICES) fail(400, "Число устройств должно быть от 1 до $MAX_DEVICES")
        if (nodes.none { it.country == country }) fail(404, "Страна $country недоступна")
        val node = nodes.filter { it.country == country && it.active && freeSlots(it) >= count }.maxByOrNull { freeSlots(it) }
            ?: fail(409, "Нет свободных мест на серверах страны $country")
        val (_, price) = price(user, plan, count)
        if (user.balanceRub + 1e-9 < price) {
            fail(
                402, "Недостаточно средств на балансе", "insufficientBalance" to true,
                "shortfallRub" to money(price - user.balanceRub), "balanceRub" to money(user.balanceRub), "priceRub" to price,
            )
        }
        user.balanceRub = money(user.balanceRub - price)
        user.hasPurchased = true
        val now = now()
        val sub = Subscription(
            newId(), user.id, node.id, plan.code, now.plus(Duration.ofDays(plan.days.toLong())),
            List(count) { Device(newId(), randomKey(), allocateAddress(node)) }, now,
        )
        subscriptions += sub
        return ok("ok" to true, "subscriptionId" to sub.id, "expiresAt" to sub.expiresAt.toString(), "balanceRub" to user.balanceRub)
    }

    private fun extend(user: User, b: Map<String, Any?>): Reply {
        val sub = ownSubscription(user, b.str("subscriptionId") ?: fail(400, "Укажите подписку"))
        val plan = plan(b.str("plan"))
        if (!node(sub.nodeId).active) fail(409, "Сервер выключен — продление недоступно, перенесите подписку на другой сервер")
        if (sub.devices.size > MAX_EXTEND_DEVICES) {
            fail(400, "Продление недоступно для подписок с более чем $MAX_EXTEND_DEVICES устройствами. Обратитесь в поддержку.")
        }
        val (_, price) = price(user, plan, sub.devices.size)
        if (user.balanceRub + 1e-9 < price) {
            // The app reads insufficientBalance on extend only from a 2xx body.
            return ok(
                "ok" to false, "insufficientBalance" to true, "balanceRub" to money(user.balanceRub),
                "shortfallRub" to money(price - user.balanceRub), "error" to "Недостаточно средств на балансе",
            )
        }
        user.balanceRub = money(user.balanceRub - price)
        user.hasPurchased = true
        val from = maxOf(now(), sub.expiresAt)
        sub.expiresAt = from.plus(Duration.ofDays(plan.days.toLong()))
        sub.plan = plan.code
        return ok("ok" to true, "subscriptionId" to sub.id, "expiresAt" to sub.expiresAt.toString(), "balanceRub" to user.balanceRub)
    }

    private fun subscriptionJson(s: Subscription): Map<String, Any?> {
        val n = node(s.nodeId)
        return mapOf(
            "id" to s.id, "country" to n.country, "plan" to s.plan, "expiresAt" to s.expiresAt.toString(),
            "nodeActive" to n.active, "nodeId" to n.id, "serverName" to n.name, "nodeName" to n.name,
            "devices" to s.devices.map { mapOf("deviceId" to it.id, "config" to deviceConfig(it, n)) },
        )
    }

    private fun migrationTargets(s: Subscription): Reply = ok(
        "nodes" to nodes.filter { it.id != s.nodeId && it.active }.map {
            mapOf("id" to it.id, "name" to it.name, "country" to it.country, "freeSlots" to freeSlots(it))
        },
        "needSlots" to s.devices.size,
        "currentNodeName" to node(s.nodeId).name,
    )

    private fun migrate(s: Subscription, b: Map<String, Any?>): Reply {
        val targetId = b.str("targetNodeId") ?: fail(400, "Укажите сервер")
        val target = nodes.firstOrNull { it.id == targetId } ?: fail(404, "Сервер не найден")
        if (target.id == s.nodeId) fail(400, "Подписка уже на этом сервере")
        if (!target.active) fail(409, "Сервер выключен")
        if (freeSlots(target) < s.devices.size) fail(409, "На выбранном сервере недостаточно свободных мест")
        // Moving the subscription frees its slots on the old node; configs are rebuilt for the new one.
        s.nodeId = target.id
        s.devices.forEach { it.address = allocateAddress(target) }
        return ok("ok" to true, "message" to "Подписка перенесена на ${target.name}")
    }

    private fun allocateAddress(n: Node): String {
        val host = n.nextHost++
        return "10.${10 + nodes.indexOf(n)}.${(host / 250) % 256}.${host % 250 + 2}/32"
    }

    /** The device's AmneziaWG config in wg-quick form, for the node it is on now. */
    private fun deviceConfig(d: Device, n: Node): String = with(n.awg) {
        """
        |[Interface]
        |PrivateKey = ${d.privateKey}
        |Address = ${d.address}
        |DNS = 1.1.1.1, 1.0.0.1
        |Jc = $jc
        |Jmin = $jmin
        |Jmax = $jmax
        |S1 = $s1
        |S2 = $s2
        |H1 = ${h[0]}
        |H2 = ${h[1]}
        |H3 = ${h[2]}
        |H4 = ${h[3]}
        |
        |[Peer]
        |PublicKey = ${n.publicKey}
        |Endpoint = ${n.host}:$WG_PORT
        |AllowedIPs = 0.0.0.0/0
        |PersistentKeepalive = 25
        |""".trimMargin()
    }

    // ---- Payments: billing is not here, so every order stays unpaid unless an admin route says otherwise ----

    private fun topupAmount(b: Map<String, Any?>): Int {
        val amount = b.int("amount") ?: fail(400, "Укажите сумму")
        if (amount !in MIN_TOPUP..MAX_TOPUP) fail(400, "Сумма пополнения должна быть от $MIN_TOPUP до $MAX_TOPUP ₽")
        return amount
    }

    private fun cardTopup(user: User, b: Map<String, Any?>): Reply {
        val order = Order(newId(), user.id, topupAmount(b), crypto = false)
        orders[order.id] = order
        return ok("ok" to true, "orderId" to order.id, "paymentLink" to "${baseUrl}pay/${order.id}")
    }

    private fun cryptoTopup(user: User, b: Map<String, Any?>): Reply {
        val amount = topupAmount(b)
        val symbol = CRYPTO_SYMBOLS.firstOrNull { it.id == b.str("symbolId") } ?: fail(400, "Неизвестная монета")
        val order = Order(newId(), user.id, amount, crypto = true, symbol.id, walletAddress(symbol), now().plus(CRYPTO_TTL))
        orders[order.id] = order
        return ok(
            "ok" to true, "orderId" to order.id, "payUrl" to "${baseUrl}pay/${order.id}", "walletAddress" to order.walletAddress,
            "symbolId" to symbol.id, "amountRub" to amount, "expiresAt" to order.expiresAt.toString(),
        )
    }

    private fun cryptoStatus(user: User, orderId: String): Reply {
        val o = orders[orderId]?.takeIf { it.crypto && it.userId == user.id } ?: fail(404, "Заказ не найден")
        if (o.status == "pending" && now().isAfter(o.expiresAt)) o.status = "expired"
        return ok(
            "ok" to true, "orderId" to o.id, "status" to o.status, "amountRub" to o.amountRub, "symbolId" to o.symbolId,
            "payUrl" to "${baseUrl}pay/${o.id}", "walletAddress" to o.walletAddress,
        )
    }

    private fun payPage(orderId: String): Reply {
        val o = orders[orderId] ?: return Reply(404, null, page("Заказ не найден", "Такого заказа нет."))
        val wallet = o.walletAddress?.let { "<p>Кошелёк: <code>$it</code></p>" }.orEmpty()
        return Reply(
            200, null,
            page(
                "Оплата не проведена",
                "<p>Заказ <code>${o.id}</code> на ${o.amountRub} ₽, статус: ${o.status}.</p>$wallet" +
                    "<p>Оплата не проведена: это заглушка сервера, платёжной системы здесь нет.</p>",
            ),
        )
    }

    private fun page(title: String, body: String) =
        "<!doctype html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>$body</body></html>"

    private fun walletAddress(s: CryptoSymbol): String {
        val base58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"
        fun chars(alphabet: String, n: Int) = (1..n).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")
        return when (s.blockchain) {
            "TRON" -> "T" + chars(base58, 33)
            "Bitcoin" -> "bc1q" + chars("023456789acdefghjklmnpqrstuvwxyz", 38)
            else -> "UQ" + Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(34))
        }
    }

    // ---- Support ----

    private fun ownTicket(user: User, id: String): Ticket =
        tickets.firstOrNull { it.id == id && it.userId == user.id } ?: fail(404, "Обращение не найдено")

    private fun messageJson(m: Message) = mapOf("id" to m.id, "authorType" to m.authorType, "text" to m.text, "createdAt" to m.createdAt.toString())

    private fun ticketJson(t: Ticket, allMessages: Boolean): Map<String, Any?> = mapOf(
        "id" to t.id, "ticketNumber" to t.number, "subject" to t.subject, "category" to t.category,
        "status" to t.status, "priority" to t.priority, "userUnreadCount" to t.userUnreadCount,
        "lastMessageAt" to t.messages.last().createdAt.toString(), "createdAt" to t.createdAt.toString(),
        "updatedAt" to t.updatedAt.toString(),
        "messages" to (if (allMessages) t.messages else t.messages.takeLast(1)).map { messageJson(it) },
    )

    private fun ticketList(user: User, query: Map<String, String>): Reply {
        val take = (query["take"]?.toIntOrNull() ?: 50).coerceIn(1, 50)
        val skip = (query["skip"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val own = tickets.filter { it.userId == user.id }.sortedByDescending { it.messages.last().createdAt }
        return ok(
            "items" to own.drop(skip).take(take).map { ticketJson(it, allMessages = false) },
            "total" to own.size, "unreadCount" to own.sumOf { it.userUnreadCount }, "skip" to skip, "take" to take,
        )
    }

    private fun messageText(b: Map<String, Any?>): String {
        val text = b.str("text") ?: fail(400, "Сообщение не может быть пустым")
        if (text.length > 5000) fail(400, "Сообщение длиннее 5000 символов")
        return text
    }

    private fun createTicket(user: User, b: Map<String, Any?>): Reply {
        val subject = b.str("subject").orEmpty()
        if (subject.length !in 3..120) fail(400, "Тема должна быть от 3 до 120 символов")
        val category = b.str("category") ?: "other"
        if (category !in SUPPORT_CATEGORIES) fail(400, "Неизвестная категория: $category")
        val priority = b.str("priority") ?: "normal"
        if (priority !in SUPPORT_PRIORITIES) fail(400, "Неизвестный приоритет: $priority")
        val text = messageText(b)
        val now = now()
        val t = Ticket(newId(), user.id, nextTicketNumber++, subject, category, priority, now)
        t.messages += Message(newId(), "user", text, now)
        tickets += t
        return Reply(201, ticketJson(t, allMessages = true))
    }

    private fun userMessage(t: Ticket, b: Map<String, Any?>): Reply {
        val text = messageText(b)
        if (t.status == "closed" || t.status == "resolved") fail(400, "Обращение закрыто — откройте его заново, чтобы написать")
        val m = Message(newId(), "user", text, now())
        t.messages += m
        t.updatedAt = m.createdAt
        if (t.status == "waiting_user") t.status = "open"
        return Reply(201, messageJson(m))
    }

    private fun setTicketStatus(t: Ticket, status: String): Reply {
        t.status = status
        t.updatedAt = now()
        return ok("ok" to true)
    }

    // ---- Admin routes: for tests on loopback, no token ----

    private fun admin(c: Call): Reply {
        val b = c.body
        c.match("POST", "admin/credit")?.let {
            val user = findUser(b.str("email")) ?: fail(404, "Пользователь не найден")
            val amount = (b["amountRub"] as? Number)?.toDouble() ?: fail(400, "Укажите amountRub")
            if (amount.isNaN() || amount.isInfinite()) fail(400, "Некорректная сумма")
            user.balanceRub = money(user.balanceRub + amount)
            return ok("ok" to true, "balanceRub" to user.balanceRub)
        }
        c.match("POST", "admin/crypto/*")?.let { return settleOrder(it[0], b.str("status"), crypto = true, "completed", "failed", "expired") }
        c.match("POST", "admin/topup/*")?.let { return settleOrder(it[0], b.str("status"), crypto = false, "paid", "failed") }
        c.match("POST", "admin/node/*")?.let {
            val n = nodes.firstOrNull { n -> n.id == it[0] } ?: fail(404, "Сервер не найден")
            (b["active"] as? Boolean)?.let { n.active = it }
            b.int("capacity")?.let { n.capacity = it.coerceAtLeast(0) }
            return ok("ok" to true, "node" to countryJson(n))
        }
        c.match("POST", "admin/subscription/*")?.let {
            val s = subscriptions.firstOrNull { s -> s.id == it[0] } ?: fail(404, "Подписка не найдена")
            val raw = b.str("expiresAt") ?: fail(400, "Укажите expiresAt")
            s.expiresAt = try { Instant.parse(raw) } catch (_: DateTimeParseException) { fail(400, "Некорректная дата: $raw") }
            return ok("ok" to true, "expiresAt" to s.expiresAt.toString())
        }
        c.match("POST", "admin/support/*/reply")?.let {
            val t = tickets.firstOrNull { t -> t.id == it[0] } ?: fail(404, "Обращение не найдено")
            val m = Message(newId(), "admin", messageText(b), now())
            t.messages += m
            t.updatedAt = m.createdAt
            t.userUnreadCount++
            t.status = "waiting_user"
            return Reply(201, messageJson(m))
        }
        fail(404, "Не найдено: ${c.method} /${c.segments.joinToString("/")}")
    }

    /** Moves a pending order to a final status; "completed" (crypto) or "paid" (card) credits the balance. */
    private fun settleOrder(orderId: String, status: String?, crypto: Boolean, vararg allowed: String): Reply {
        val o = orders[orderId]?.takeIf { it.crypto == crypto } ?: fail(404, "Заказ не найден")
        if (status !in allowed) fail(400, "Статус должен быть одним из: ${allowed.joinToString()}")
        if (o.status != "pending") fail(409, "Заказ уже в статусе ${o.status}")
        o.status = status!!
        val user = users.first { it.id == o.userId }
        if (status == "completed" || status == "paid") user.balanceRub = money(user.balanceRub + o.amountRub)
        return ok("ok" to true, "status" to o.status, "balanceRub" to user.balanceRub)
    }

    // ---- Helpers ----

    private fun now(): Instant = Instant.now().truncatedTo(ChronoUnit.MILLIS)
    private fun newId(): String = UUID.randomUUID().toString()

    private fun hash(salt: String, password: String): String =
        MessageDigest.getInstance("SHA-256").digest("$salt:$password".toByteArray()).joinToString("") { "%02x".format(it) }

    private fun newReferralCode(): String {
        val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        while (true) {
            val code = (1..8).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")
            if (users.none { it.referralCode == code }) return code
        }
    }
}

/** Runs the stand-in server alone: `StubBackendKt [port]` (no port = a free one). */
fun main(args: Array<String>) {
    val backend = StubBackend().start(args.firstOrNull()?.toInt() ?: 0)
    println(backend.baseUrl)
    val done = CountDownLatch(1)
    Runtime.getRuntime().addShutdownHook(Thread { backend.stop(); done.countDown() })
    done.await()
}
