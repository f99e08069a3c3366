/*
 * Exercises ApiClient against the test backend without any screen. The tests cover a login
 * followed by fetchMe with the returned token, and the shortfall that a refused subscribe reports.
 * The token from signUp is dropped first, so the login response alone authorizes the profile call.
 */
package online.solvolio.app

import kotlinx.coroutines.runBlocking
import online.solvolio.app.data.api.InsufficientBalanceException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientBackendTest : BackendTest() {
    @Test
    fun loginThenFetchMe() {
        val email = signUp()
        app.tokenStore.token = null
        val login = runBlocking { app.apiClient.login(email, "secret12") }.getOrThrow()
        app.tokenStore.token = login.token
        val me = runBlocking { app.apiClient.fetchMe() }.getOrThrow()
        assertEquals(email, me.email)
        assertEquals(0.0, me.balanceRub!!, 0.0)
        assertEquals(8, me.referralCode!!.length)
        assertNull(me.referredByCode)
    }

    @Test
    fun subscribeWithTooLittleBalanceGivesTheShortfall() {
        signUp(balanceRub = 50)
        val error = runBlocking { app.apiClient.subscribe("DE", "1m") }.exceptionOrNull()
        assertTrue(error is InsufficientBalanceException)
        val plan = runBlocking { app.apiClient.fetchPlans(1) }.getOrThrow().first { it.plan == "1m" }
        // Worked case: with 50 on the balance and a 1m plan priced P, the reported shortfall must
        // be P minus 50, within 0.001.
        assertEquals(plan.price!! - 50, (error as InsufficientBalanceException).shortfallRub!!, 0.001)
    }
}
