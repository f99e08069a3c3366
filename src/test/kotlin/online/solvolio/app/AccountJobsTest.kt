/*
 * Robolectric tests of the account flows, run through real screens against the test backend. They
 * cover launcher routing, login and register with local and server errors, referral links, forgot
 * and reset password, onboarding navigation and logout from the drawer. Screens are built from
 * intents and driven by typing into and clicking view ids, and asynchronous results are awaited by
 * polling. Two tests instead point a fresh ApiClient at a local HttpServer recorder. One checks
 * which paths carry the Authorization header, and the other checks how error bodies become
 * exception messages.
 */
package online.solvolio.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import online.solvolio.app.data.api.ApiClient
import online.solvolio.app.ui.ConfigsActivity
import online.solvolio.app.ui.ForgotPasswordActivity
import online.solvolio.app.ui.LoginActivity
import online.solvolio.app.ui.OnboardingActivity
import online.solvolio.app.ui.ResetPasswordActivity
import online.solvolio.app.vpn.VpnUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : BackendTest() {
    /**
     * Short helpers that find a view by id and then type into it, click it or read its text. A
     * wrong view type fails only where the result is used.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun Activity.type(id: Int, text: String) = v<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = v<View>(id).performClick()
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()

    /** Opens the screen the intent names, or else the one the manifest resolves it to. */
    private fun open(intent: Intent): Activity {
        // An explicit component wins. Otherwise the package manager picks the activity whose
        // manifest filter matches, and the !! fails the test if none does. Example: a browsable
        // reset-password link resolves to ResetPasswordActivity.
        val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(name) as Class<out Activity>, intent).setup().get()
    }

    /**
     * Links carry the BROWSABLE category as a browser sends them, so only filters that list that
     * category match.
     */
    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
    /**
     * The launch intent names the main activity explicitly, so open builds it without resolving.
     */
    private fun launcher() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    /**
     * Reads the signed-in user from the server with the stored token and fails the test on any
     * error.
     */
    private fun me() = runBlocking { app.apiClient.fetchMe() }.getOrThrow()

    /** Waits until the activity starts the screen, passing over others (a permission request). */
    private fun Activity.awaitStart(screen: Class<out Activity>) =
        waitUntil { generateSequence { shadowOf(this).nextStartedActivity }.any { it.component?.className == screen.name } }

    /** Runs the block with an ApiClient built for another base URL, as KvantApp builds it. */
    private fun <T> clientAt(url: String, block: (ApiClient) -> T): T {
        // The client keeps the URL it was built with, so the property is changed only around the
        // constructor and restored in finally. This leaves the shared app client and later tests
        // on the original URL.
        val stub = System.getProperty(ApiClient.BASE_URL_PROPERTY)
        System.setProperty(ApiClient.BASE_URL_PROPERTY, url)
        val client = try { ApiClient(app.tokenStore) } finally { System.setProperty(ApiClient.BASE_URL_PROPERTY, stub) }
        return block(client)
    }

    /**
     * With no token the first launch stays on login and starts nothing. Once signUp has stored a
     * session, a second launch forwards to ConfigsActivity and finishes itself.
     */
    @Test
    fun launcherOpensLoginAndGoesOnToConfigsWithAStoredToken() {
        val login = open(launcher())
        assertTrue(login is LoginActivity)
        // The screen runs under the same application object the tests use, so tokenStore and
        // apiClient are shared with the assertions.
        assertSame(app, login.application)
        assertNull(shadowOf(login).nextStartedActivity)
        signUp()
        val again = open(launcher())
        again.awaitStart(ConfigsActivity::class.java)
        assertTrue(again.isFinishing)
    }

    @Test
    fun loginStoresTheSessionAndOpensConfigs() {
        val email = signUp()
        // Only the token is cleared, so the launcher lands on login instead of forwarding to
        // configs.
        app.tokenStore.token = null
        val login = open(launcher())
        login.type(R.id.emailInput, email)
        login.type(R.id.passwordInput, "secret12")
        login.click(R.id.primaryButton)
        login.awaitStart(ConfigsActivity::class.java)
        // The server accepts the newly stored token, and that token belongs to the typed account.
        assertEquals(email, me().email)
        assertEquals(email, app.tokenStore.email)
    }

    @Test
    fun registerStoresTheSessionAndOpensOnboarding() {
        val email = newEmail()
        val login = open(launcher())
        // The register tab shows the confirm field, and a successful register goes to onboarding
        // rather than to configs.
        login.click(R.id.tabRegister)
        login.type(R.id.emailInput, email)
        login.type(R.id.passwordInput, "secret12")
        login.type(R.id.passwordConfirmInput, "secret12")
        login.click(R.id.primaryButton)
        login.awaitStart(OnboardingActivity::class.java)
        assertEquals(email, me().email)
        assertEquals(email, app.tokenStore.email)
    }

    @Test
    fun loginAndRegisterShowEachErrorInTheBoxAndAToast() {
        val email = signUp()
        app.tokenStore.token = null
        val login = open(launcher())
        // Each submit waits for the error box, then requires the latest toast to carry the same
        // text as the box. The confirm value defaults to the password, so login-mode calls never
        // trip the mismatch check.
        fun submit(email: String, password: String, confirm: String = password): String {
            login.type(R.id.emailInput, email)
            login.type(R.id.passwordInput, password)
            login.type(R.id.passwordConfirmInput, confirm)
            login.click(R.id.primaryButton)
            waitUntil { login.v<View>(R.id.errorBox).visibility == View.VISIBLE }
            assertEquals(login.text(R.id.errorText), ShadowToast.getTextOfLatestToast())
            return login.text(R.id.errorText)
        }
        // Local checks run in this order: an empty password first, then a malformed email, then a
        // five-character password, which is refused as too short.
        assertEquals(login.getString(R.string.error_empty_fields), submit(email, ""))
        assertEquals(login.getString(R.string.error_invalid_email), submit("not-an-email", "secret12"))
        assertEquals(login.getString(R.string.error_short_password), submit(email, "12345"))
        // The server's refusals come through ApiClient's parseError as the body's error text.
        assertEquals("Неверный email или пароль", submit(email, "wrong-password"))
        login.click(R.id.tabRegister)
        // In register mode a mismatched confirm is caught locally. An already registered email
        // reaches the server, and its refusal text is shown.
        assertEquals(login.getString(R.string.error_password_mismatch), submit(newEmail(), "secret12", "secret13"))
        assertEquals("Пользователь с таким email уже зарегистрирован", submit(email, "secret12"))
        // No failed attempt may store a token or leave the screen.
        assertNull(app.tokenStore.token)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun referralLinkOpensRegisterWithTheCodeAndRegisterSendsIt() {
        signUp()
        // The user's own eight-character code, used below as the inviter's code.
        val code = me().referralCode!!
        app.tokenStore.clear()
        // The code is sent lowercased in the link, and the next assertion shows it is stored
        // upper-cased.
        val login = open(link("https://invite.example/invite/${code.lowercase()}"))
        assertTrue(login is LoginActivity)
        // Opening the link stores the code as pending and fills the referral field. It also
        // switches the screen to register mode and shows the invite banner.
        assertEquals(code, app.tokenStore.pendingReferralCode)
        assertEquals(code, login.text(R.id.referralInput))
        assertEquals(View.VISIBLE, login.v<View>(R.id.passwordConfirmLayout).visibility)
        assertEquals(View.VISIBLE, login.v<View>(R.id.referralInviteBanner).visibility)
        login.type(R.id.emailInput, newEmail())
        login.type(R.id.passwordInput, "secret12")
        login.type(R.id.passwordConfirmInput, "secret12")
        login.click(R.id.primaryButton)
        login.awaitStart(OnboardingActivity::class.java)
        assertEquals(code, me().referredByCode)
        // A successful register consumes the pending code.
        assertNull(app.tokenStore.pendingReferralCode)
    }

    @Test
    fun pendingReferralIsAppliedAfterLoginAndOnTheConfigsScreen() {
        signUp()
        val code = me().referralCode!!
        // A second account, which signs in from the login tab of a ?ref= link and gets the first
        // account's code applied.
        val email = signUp()
        app.tokenStore.clear()
        val login = open(link("https://invite.example/register?ref=$code"))
        login.click(R.id.tabLogin)
        login.type(R.id.emailInput, email)
        login.type(R.id.passwordInput, "secret12")
        login.click(R.id.primaryButton)
        login.awaitStart(ConfigsActivity::class.java)
        assertEquals(code, me().referredByCode)
        assertNull(app.tokenStore.pendingReferralCode)
        // A signed-in user opens the link: LoginActivity keeps it and ConfigsActivity applies it.
        signUp()
        // The signed-in open forwards to configs at once. That started intent is not run, so a
        // ConfigsActivity is built directly to apply the pending code.
        open(link("https://invite.example/invite/$code")).awaitStart(ConfigsActivity::class.java)
        val configs = Robolectric.buildActivity(ConfigsActivity::class.java).setup()
        // The applied toast marks the end of the apply. After it the pending code is gone and the
        // server reports the referrer.
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.referral_applied) }
        assertNull(app.tokenStore.pendingReferralCode)
        assertEquals(code, me().referredByCode)
        configs.pause().stop().destroy()
    }

    @Test
    fun referralLinkParserAcceptsOnlyHttpsInviteLinksWithAnEightCharacterCode() {
        // Each probe clears the pending code first, so a null result means this URL was refused.
        fun pendingAfter(url: String): String? {
            app.tokenStore.pendingReferralCode = null
            Robolectric.buildActivity(LoginActivity::class.java, link(url)).setup()
            return app.tokenStore.pendingReferralCode
        }
        // Accepted forms: the invite path, with or without a trailing slash or an extra segment,
        // and a ref query padded with spaces, which is trimmed. All of them are stored
        // upper-cased.
        for (url in listOf(
            "https://invite.example/invite/ab12cd34",
            "https://invite.example/invite/AB12CD34/",
            "https://invite.example/invite/ab12cd34/more",
            "https://invite.example/register?ref=%20ab12cd34%20",
        )) assertEquals(url, "AB12CD34", pendingAfter(url))
        // Refused forms: plain http, another host, another path, a seven-character code, and
        // register without ref.
        for (url in listOf(
            "http://invite.example/invite/ab12cd34",
            "https://other.example/invite/ab12cd34",
            "https://invite.example/join/ab12cd34",
            "https://invite.example/invite/ab12cd3",
            "https://invite.example/register",
        )) assertNull(url, pendingAfter(url))
        // A refused link leaves a code that is already pending.
        app.tokenStore.pendingReferralCode = "ZZ99ZZ99"
        Robolectric.buildActivity(LoginActivity::class.java, link("https://invite.example/register?ref=x1")).setup()
        assertEquals("ZZ99ZZ99", app.tokenStore.pendingReferralCode)
    }

    @Test
    fun forgotPasswordFromLoginSendsTheRequestAndShowsItsStatus() {
        val email = signUp()
        app.tokenStore.token = null
        val login = open(launcher())
        login.click(R.id.forgotPasswordText)
        // The forgot screen opens with the account's email already filled in and sends it
        // unchanged.
        val forgot = open(shadowOf(login).nextStartedActivity)
        assertTrue(forgot is ForgotPasswordActivity)
        assertEquals(email, forgot.text(R.id.emailInput))
        forgot.click(R.id.submitButton)
        waitUntil { forgot.v<View>(R.id.statusText).visibility == View.VISIBLE }
        assertEquals(forgot.getString(R.string.forgot_password_success), forgot.text(R.id.statusText))
        // The backend kept a reset token for the email, which shows the request reached it.
        assertNotNull(TestBackend.server.lastResetToken(email))
    }

    @Test
    fun forgotPasswordShowsAnInvalidEmailAndANetworkError() {
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        forgot.type(R.id.emailInput, "not-an-email")
        forgot.click(R.id.submitButton)
        // An invalid email is refused on the field before any request is made.
        assertEquals(forgot.getString(R.string.error_invalid_email), forgot.v<TextInputLayout>(R.id.emailLayout).error)
        // With the network down, the failure appears as status text and the submit button is
        // enabled again for a retry.
        withNetworkDown {
            forgot.type(R.id.emailInput, "a@example.com")
            forgot.click(R.id.submitButton)
            waitUntil { forgot.v<View>(R.id.statusText).visibility == View.VISIBLE }
        }
        assertEquals(forgot.getString(R.string.password_reset_network_error), forgot.text(R.id.statusText))
        assertTrue(forgot.v<View>(R.id.submitButton).isEnabled)
    }

    @Test
    fun resetLinkSavesThePasswordOnceAndOpensLogin() {
        val email = signUp()
        runBlocking { app.apiClient.forgotPassword(email) }.getOrThrow()
        // The link is built from the token the backend recorded for this email.
        val url = "https://invite.example/reset-password?token=" + TestBackend.server.lastResetToken(email)
        val reset = open(link(url))
        assertTrue(reset is ResetPasswordActivity)
        reset.type(R.id.newPasswordInput, "newpass1")
        reset.type(R.id.confirmPasswordInput, "newpass1")
        reset.click(R.id.saveButton)
        reset.awaitStart(LoginActivity::class.java)
        assertEquals(reset.getString(R.string.password_reset_success), ShadowToast.getTextOfLatestToast())
        // The new password works right after the save.
        assertTrue(runBlocking { app.apiClient.login(email, "newpass1") }.isSuccess)
        // The same link a second time: the token is single use, so the save shows the expired text
        // and the password stays newpass1.
        val again = open(link(url))
        again.type(R.id.newPasswordInput, "newpass2")
        again.type(R.id.confirmPasswordInput, "newpass2")
        again.click(R.id.saveButton)
        waitUntil { again.v<View>(R.id.statusText).visibility == View.VISIBLE }
        assertEquals(again.getString(R.string.password_reset_token_expired), again.text(R.id.statusText))
        assertTrue(runBlocking { app.apiClient.login(email, "newpass1") }.isSuccess)
    }

    @Test
    fun resetScreenChecksTheTokenAndBothPasswordsBeforeSending() {
        // A token of only a space (%20 decoded) counts as missing, so the status says so and save
        // is disabled.
        val noToken = open(link("https://invite.example/reset-password?token=%20"))
        assertEquals(noToken.getString(R.string.password_reset_token_missing), noToken.text(R.id.statusText))
        assertFalse(noToken.v<View>(R.id.saveButton).isEnabled)
        val reset = open(link("https://invite.example/reset-password?token=abc"))
        // The short password error goes on the new-password field. Once that is fixed, only the
        // confirm field carries the mismatch.
        reset.type(R.id.newPasswordInput, "12345")
        reset.click(R.id.saveButton)
        assertEquals(reset.getString(R.string.error_short_password), reset.v<TextInputLayout>(R.id.newPasswordLayout).error)
        reset.type(R.id.newPasswordInput, "123456")
        reset.type(R.id.confirmPasswordInput, "123457")
        reset.click(R.id.saveButton)
        assertNull(reset.v<TextInputLayout>(R.id.newPasswordLayout).error)
        assertEquals(reset.getString(R.string.error_password_mismatch), reset.v<TextInputLayout>(R.id.confirmPasswordLayout).error)
    }

    @Test
    fun resetErrorTextMapsNetworkThenExpiredThenCaptchaThenTheServerText() {
        val reset = open(link("https://invite.example/reset-password?token=abc"))
        // errorMessage is private, so it is called through reflection on a live screen.
        val method = ResetPasswordActivity::class.java.getDeclaredMethod("errorMessage", Throwable::class.java)
        method.isAccessible = true
        fun shown(error: Throwable) = method.invoke(reset, error) as String
        val network = reset.getString(R.string.password_reset_network_error)
        // An IOException wins over any text it carries, and so does one wrapped as the cause.
        assertEquals(network, shown(IOException("expired")))
        assertEquals(network, shown(Exception("captcha", IOException())))
        // Each of these texts maps to the expired message. Token EXPIRED shows letter case does
        // not matter, and captcha: expired shows that expiry is checked before captcha.
        for (text in listOf("Ссылка устарела", "Токен уже использован", "Token EXPIRED", "Invalid token", "captcha: expired")) {
            assertEquals(text, reset.getString(R.string.password_reset_token_expired), shown(Exception(text)))
        }
        for (text in listOf("Вы робот?", "Captcha failed", "missing cap token")) {
            assertEquals(text, reset.getString(R.string.password_reset_captcha_error), shown(Exception(text)))
        }
        // Any other non-blank server text is shown as it is, while blank or missing text gets the
        // generic error.
        assertEquals("Пароль слишком простой", shown(Exception("Пароль слишком простой")))
        assertEquals(reset.getString(R.string.password_reset_error), shown(Exception(" ")))
        assertEquals(reset.getString(R.string.password_reset_error), shown(Exception()))
    }

    @Test
    fun onboardingNextBackAndSkipEndOnConfigs() {
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        // Advances the main looper one second so that posted page changes land before the title is
        // read.
        fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        fun title() = onboarding.text(R.id.pageTitle)
        onboarding.click(R.id.nextButton); idle()
        assertEquals(onboarding.getString(R.string.onboarding_payment_title), title())
        onboarding.click(R.id.nextButton); idle()
        assertEquals(onboarding.getString(R.string.onboarding_email_title), title())
        // The email page is the last one, and skip is hidden there.
        assertEquals(View.GONE, onboarding.v<View>(R.id.skipButton).visibility)
        // Back steps one page back instead of leaving the screen.
        onboarding.onBackPressedDispatcher.onBackPressed()
        assertEquals(onboarding.getString(R.string.onboarding_payment_title), title())
        assertNull(shadowOf(onboarding).nextStartedActivity)
        onboarding.click(R.id.nextButton); idle()
        // Next on the last page ends onboarding on configs and finishes the screen.
        onboarding.click(R.id.nextButton)
        onboarding.awaitStart(ConfigsActivity::class.java)
        assertTrue(onboarding.isFinishing)
        val skipped = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        skipped.click(R.id.skipButton)
        skipped.awaitStart(ConfigsActivity::class.java)
        // Back on the first page ends onboarding too.
        val backed = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        backed.onBackPressedDispatcher.onBackPressed()
        backed.awaitStart(ConfigsActivity::class.java)
    }

    @Test
    fun logoutFromTheDrawerStopsTheTunnelClearsTheTokensAndOpensLogin() {
        // The tunnel is connected through the controller before the screen opens, so logout itself
        // must bring it down.
        signUp(balanceRub = 500)
        runBlocking { app.apiClient.subscribe("DE", "1m") }.getOrThrow()
        val item = runBlocking { app.apiClient.fetchConfigItems() }.getOrThrow().first()
        runBlocking { app.vpnController.connect(item.deviceId, item.serverTitle, item.config, item.expiresAt) }.getOrThrow()
        assertEquals(VpnUiState.Connected, app.vpnController.session.value.state)
        val controller = Robolectric.buildActivity(ConfigsActivity::class.java).setup()
        val configs = controller.get()
        // Picks the drawer item as a tap on the menu would.
        configs.v<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.nav_logout, 0)
        configs.awaitStart(LoginActivity::class.java)
        assertEquals(VpnUiState.Disconnected, app.vpnController.session.value.state)
        assertNull(app.tokenStore.token)
        assertNull(app.tokenStore.email)
        controller.pause().stop().destroy()
    }

    /** Answers every path with the reply set last; records each path's Authorization header. */
    private class Recorder : AutoCloseable {
        val auth: MutableMap<String, String> = Collections.synchronizedMap(mutableMapOf())
        /**
         * Volatile because the test thread sets it while the server thread reads it.
         */
        @Volatile var reply = 200 to """{"ok":true,"token":"t"}"""
        /**
         * Port 0 takes a free loopback port, and url reads that port back after start.
         */
        private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { ex ->
                ex.requestBody.readBytes()
                // A later call to the same path overwrites its entry, and a request with no header
                // is recorded as none.
                auth[ex.requestURI.path] = ex.requestHeaders.getFirst("Authorization") ?: "none"
                val (code, body) = reply
                // A length of -1 tells HttpServer there is no body; any other reply declares its
                // exact byte length.
                ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.toByteArray().size.toLong())
                ex.responseBody.use { it.write(body.toByteArray()) }
            }
            start()
        }
        val url = "http://127.0.0.1:${server.address.port}/"
        override fun close() = server.stop(0)
    }

    /**
     * Every call gets the same ok reply carrying a token. fetchMe's result is not checked, because
     * only its header matters.
     */
    @Test
    fun authHeaderIsLeftOffOnlyTheFourAuthPaths() = Recorder().use { rec ->
        app.tokenStore.token = "tok"
        clientAt(rec.url) { api ->
            runBlocking {
                api.login("a@example.com", "secret12").getOrThrow()
                api.register("a@example.com", "secret12").getOrThrow()
                api.forgotPassword("a@example.com").getOrThrow()
                api.resetPassword("t", "secret12").getOrThrow()
                api.fetchMe()
            }
        }
        // The map holds exactly these five paths. So the four auth calls went out without a
        // header, and only /auth/me carried the stored token.
        assertEquals(
            mapOf(
                "/auth/login-email" to "none", "/auth/register-email" to "none", "/auth/forgot-password" to "none",
                "/auth/reset-password" to "none", "/auth/me" to "Bearer tok",
            ),
            rec.auth,
        )
    }

    @Test
    fun parseErrorPrefersMessageThenErrorThenTheRawBodyThenTheHttpCode() = Recorder().use { rec ->
        fun failure(code: Int, body: String): String? {
            // Each failure builds a new client at the recorder and returns the message of
            // fetchMe's exception.
            rec.reply = code to body
            return clientAt(rec.url) { runBlocking { it.fetchMe() } }.exceptionOrNull()?.message
        }
        // message wins over error. A JSON body with neither field is returned whole, as is a body
        // that is not JSON, and an empty body falls back to HTTP plus the code.
        assertEquals("m", failure(400, """{"ok":false,"message":"m","error":"e"}"""))
        assertEquals("""{"ok":false}""", failure(400, """{"ok":false}"""))
        assertEquals("<h1>Bad gateway</h1>", failure(502, "<h1>Bad gateway</h1>"))
        assertEquals("HTTP 500", failure(500, ""))
        // The stub's refusal carries only error.
        assertEquals("Неверный email или пароль", runBlocking { app.apiClient.login(newEmail(), "secret12") }.exceptionOrNull()?.message)
    }
}
