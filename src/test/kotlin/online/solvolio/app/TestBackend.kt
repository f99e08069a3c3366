/*
 * Sets up the backend the app's tests talk to, and gives them helpers for waiting on asynchronous
 * work. TestBackend starts one stub server lazily and, as it starts, points ApiClient's base-URL
 * property at it. It also posts JSON to the stub's admin routes and fails on any non-2xx answer.
 * BackendTest touches that server before a class's tests run, so the property is in place before
 * the app builds its ApiClient. The helpers then drive the app through KvantApp.instance. The wait
 * helpers alternate between draining the main looper and sleeping, so that requests finishing on
 * background threads get their results delivered on the main thread.
 */
package online.solvolio.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import online.solvolio.app.data.api.ApiClient
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.UUID

/** One stub backend for the whole test run; the app's ApiClient is pointed at it before KvantApp starts. */
object TestBackend {
    /**
     * The server starts once per JVM, on first access, and every test class reuses it. Setting the
     * property is a side effect of that first start.
     */
    val server: StubBackend by lazy {
        StubBackend().start().also { System.setProperty(ApiClient.BASE_URL_PROPERTY, it.baseUrl) }
    }
    private val http = OkHttpClient()

    /** Calls one of the stub's admin routes, which only tests use (money, nodes, expiry, support replies). */
    fun admin(path: String, json: String): String {
        val request = Request.Builder().url(server.baseUrl + path)
            .post(json.toRequestBody("application/json".toMediaType())).build()
        // The body is read before the check so that a failure message carries the server's error
        // JSON. `use` closes the response on both paths.
        http.newCall(request).execute().use { response ->
            val body = response.body!!.string()
            check(response.isSuccessful) { "$path: ${response.code} $body" }
            return body
        }
    }
}

/** Base of the tests that talk to the stub backend through the app's own KvantApp and ApiClient. */
abstract class BackendTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Reading the property forces the lazy start, so the base URL is set before any test
            // in the class builds the app.
            TestBackend.server
        }
    }

    /**
     * The instance is read anew on every use rather than stored, because each test may run with a
     * fresh application object.
     */
    val app: KvantApp get() = KvantApp.instance

    /**
     * Eight characters of a random UUID make every address new, so register never meets the stub's
     * 409 for a duplicate email.
     */
    fun newEmail(): String = "u${UUID.randomUUID().toString().take(8)}@example.com"

    /** Registers a user through the app's ApiClient and stores the session as a login does. */
    fun signUp(email: String = newEmail(), password: String = "secret12", balanceRub: Int = 0): String {
        // runBlocking waits for the suspend call, and getOrThrow turns a failed registration into
        // a test failure with the server's message.
        val login = runBlocking { app.apiClient.register(email, password) }.getOrThrow()
        app.tokenStore.token = login.token
        app.tokenStore.email = email
        // A zero or negative balance makes no admin call, so the new user keeps the stub's
        // starting balance.
        if (balanceRub > 0) TestBackend.admin("admin/credit", """{"email":"$email","amountRub":$balanceRub}""")
        return email
    }

    /** Runs the block with the app's ApiClient, built as KvantApp builds it, aimed at a closed loopback port. */
    fun withNetworkDown(block: () -> Unit) {
        // setAccessible lets the field be read and replaced whatever its declared visibility.
        val field = KvantApp::class.java.getDeclaredField("apiClient").apply { isAccessible = true }
        val live = field.get(app)
        val url = System.getProperty(ApiClient.BASE_URL_PROPERTY)
        // Binding port 0 makes the OS pick a free loopback port. Closing the socket at once leaves
        // nothing listening there, so connections are refused rather than left hanging.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:$port/")
        // The property is changed only for as long as the constructor runs, and the finally block
        // restores it even if construction throws. This shows that ApiClient reads the URL when it
        // is built.
        try {
            field.set(app, ApiClient(app.tokenStore))
        } finally {
            System.setProperty(ApiClient.BASE_URL_PROPERTY, url)
        }
        // The live client goes back even when the block fails, so later tests reach the stub
        // again.
        try { block() } finally { field.set(app, live) }
    }

    /** The root view of the activity's own layout. */
    fun Activity.root(): View = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /** The list's row at the position, once it is bound. */
    fun row(list: RecyclerView, position: Int): View {
        // Scrolling comes first because the RecyclerView binds only rows near the viewport, and
        // findViewHolderForAdapterPosition gives null for rows that are not laid out.
        list.scrollToPosition(position)
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Waits while moving the main looper's clock on, for the app's delays on the main dispatcher. */
    fun waitTicking(condition: () -> Boolean) =
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); condition() }

    /** Runs the main looper until the condition holds, while the app's requests finish on their threads. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Draining the looper runs the main-thread continuations that background requests have
            // posted, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The deadline is checked only after the condition, so a condition that is met on the
            // last round still passes. Otherwise this throws IllegalStateException.
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            // The short sleep lets the network threads make progress between polls.
            Thread.sleep(20)
        }
    }
}
