/*
 * Exercises the support screens and the support calls of the API client under Robolectric against
 * the test backend. It covers listing tickets, creating one, the conversation screen with its
 * polling, empty and error states, input validation, HTTP error codes and status labels. Tickets
 * are created through the API and admin replies are posted through TestBackend.admin, so each
 * screen test starts from known server state. Screens are driven through view-binding classes
 * bound to each activity's root view, and results between screens are delivered by hand with
 * receiveResult. Idling the main looper for set durations stands in for elapsed time when polling
 * is tested.
 */
package online.solvolio.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import online.solvolio.app.data.api.ApiClient
import online.solvolio.app.data.api.ApiHttpException
import online.solvolio.app.data.api.SupportTicketDto
import online.solvolio.app.databinding.ActivityConfigsBinding
import online.solvolio.app.databinding.ActivitySupportBinding
import online.solvolio.app.databinding.ActivitySupportCreateBinding
import online.solvolio.app.databinding.ActivitySupportTicketBinding
import online.solvolio.app.databinding.ItemSupportMessageBinding
import online.solvolio.app.databinding.ItemSupportTicketBinding
import online.solvolio.app.ui.ConfigsActivity
import online.solvolio.app.ui.LoginActivity
import online.solvolio.app.ui.SupportActivity
import online.solvolio.app.ui.SupportCreateActivity
import online.solvolio.app.ui.SupportTicketActivity
import online.solvolio.app.ui.SupportTicketsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class SupportJobsTest : BackendTest() {

    /**
     * Creates a ticket with category "connection" and priority "normal", then finds it by subject
     * in the fetched list, because the create call's result is not used. first throws if no ticket
     * has that subject.
     */
    private fun newTicket(subject: String = "Нет соединения", text: String = "VPN не подключается"): SupportTicketDto {
        runBlocking { app.apiClient.createSupportTicket(subject, "connection", "normal", text) }.getOrThrow()
        return runBlocking { app.apiClient.fetchSupportTickets() }.getOrThrow().items.first { it.subject == subject }
    }


    private fun ticketIntent(id: String) = Intent(app, SupportTicketActivity::class.java).putExtra(SupportTicketActivity.EXTRA_TICKET_ID, id)

    // Job 17: the drawer opens the list; a ticket shows status, last message and unread badge, and opens.
    @Test
    fun supportListFromDrawerShowsTicketsAndOpensOne() {
        signUp()
        val ticket = newTicket()
        // The admin reply is what leaves the ticket waiting for the user with one unread message.
        TestBackend.admin("admin/support/${ticket.id}/reply", """{"text":"Попробуйте другой сервер"}""")
        val configs = Robolectric.buildActivity(ConfigsActivity::class.java).setup().get()
        // Triggering the support item of the drawer menu programmatically starts SupportActivity.
        ActivityConfigsBinding.bind(configs.root()).navigationView.menu.performIdentifierAction(R.id.nav_support, 0)
        val listIntent = shadowOf(configs).nextStartedActivity
        assertEquals(SupportActivity::class.java.name, listIntent.component!!.className)

        // The list is built from the exact intent the drawer started.
        val list = Robolectric.buildActivity(SupportActivity::class.java, listIntent).setup().get()
        val b = ActivitySupportBinding.bind(list.root())
        val item = ItemSupportTicketBinding.bind(row(b.ticketsList, 0))
        assertEquals("Нет соединения", item.subjectText.text.toString())
        // The ticket number label is the string resource formatted with the number from the API.
        assertEquals(list.getString(R.string.support_ticket_number, ticket.ticketNumber), item.ticketNumberText.text.toString())
        assertEquals(list.getString(R.string.support_status_waiting_user), item.statusText.text.toString())
        assertEquals(View.VISIBLE, item.unreadBadge.visibility)
        assertEquals("1", item.unreadBadge.text.toString())
        assertTrue(item.lastMessageText.text.startsWith("Последнее сообщение: "))
        // The header count and the item badge both count the single admin reply.
        assertEquals(list.getString(R.string.support_unread_count, 1), b.unreadText.text.toString())
        assertEquals(View.GONE, b.emptyState.visibility)

        item.ticketCard.performClick()
        val open = shadowOf(list).nextStartedActivity
        assertEquals(SupportTicketActivity::class.java.name, open.component!!.className)
        assertEquals(ticket.id, open.getStringExtra(SupportTicketActivity.EXTRA_TICKET_ID))
    }

    // Job 18: from the list's button, a ticket is created with its codes, and the list reloads to show it.
    @Test
    fun newTicketIsCreatedAndListed() {
        signUp()
        val list = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        val lb = ActivitySupportBinding.bind(list.root())
        // A new user has no tickets, and waiting for the empty state ensures the first load
        // finished before the create button is pressed.
        waitUntil { lb.emptyState.visibility == View.VISIBLE }
        lb.createButton.performClick()
        val createIntent = shadowOf(list).nextStartedActivity
        assertEquals(SupportCreateActivity::class.java.name, createIntent.component!!.className)

        val create = Robolectric.buildActivity(SupportCreateActivity::class.java, createIntent).setup().get()
        val b = ActivitySupportCreateBinding.bind(create.root())
        // The surrounding spaces are trimmed before sending, as the saved subject shows.
        b.subjectInput.setText("  Возврат за март  ")
        b.categoryInput.showDropDown()
        // Idling lets the dropdown popup fill its list before an item is selected by index.
        shadowOf(Looper.getMainLooper()).idle()
        // Index 1 of the category list is sent as the code "payment", and the high priority button
        // as "high", so the screen maps the shown labels to codes.
        b.categoryInput.listSelection = 1
        b.categoryInput.performCompletion()
        b.priorityHigh.performClick()
        b.messageInput.setText("Списали дважды")
        b.sendButton.performClick()
        // The screen finishes with RESULT_OK and shows a toast once the server accepts the ticket.
        waitUntil { create.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        assertEquals(create.getString(R.string.support_created), ShadowToast.getTextOfLatestToast())

        val saved = runBlocking { app.apiClient.fetchSupportTickets() }.getOrThrow().items.single()
        assertEquals(listOf("Возврат за март", "payment", "high", "Списали дважды"),
            listOf(saved.subject, saved.category, saved.priority, saved.messages.single().text))

        // Returning RESULT_OK to the list reloads it. The user's own new ticket is open and has
        // nothing unread.
        shadowOf(list).receiveResult(createIntent, Activity.RESULT_OK, null)
        val item = ItemSupportTicketBinding.bind(row(lb.ticketsList, 0))
        assertEquals("Возврат за март", item.subjectText.text.toString())
        assertEquals(list.getString(R.string.support_status_open), item.statusText.text.toString())
        assertEquals(View.GONE, item.unreadBadge.visibility)
        assertEquals(View.GONE, lb.emptyState.visibility)
    }

    // Job 19: both sides' messages, the admin reply after the 45 s poll and on resume, a reply, close and reopen.
    @Test
    fun ticketConversation() {
        signUp()
        val ticket = newTicket()
        // The controller is kept so the activity can be paused and resumed at the end.
        val controller = Robolectric.buildActivity(SupportTicketActivity::class.java, ticketIntent(ticket.id)).setup()
        val activity = controller.get()
        val b = ActivitySupportTicketBinding.bind(activity.root())
        // Reads the message count from the adapter again on each call.
        val messages = { b.messagesList.adapter!!.itemCount }
        waitUntil { messages() == 1 }
        assertEquals("Нет соединения", b.ticketSubjectText.text.toString())
        assertEquals(activity.getString(R.string.support_ticket_number, ticket.ticketNumber), b.toolbar.title.toString())
        assertEquals(activity.getString(R.string.support_status_open), b.ticketStatusText.text.toString())
        assertEquals(activity.getString(R.string.support_close), b.actionButton.text.toString())

        // The reply is posted only on the server, so the screen sees it only when it next loads.
        TestBackend.admin("admin/support/${ticket.id}/reply", """{"text":"Попробуйте другой сервер"}""")
        // Advancing 44 s leaves the count at 1. The extra second reaches 45 s and triggers the
        // poll that loads the admin reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44))
        waitUntil { true }
        assertEquals(1, messages())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil { messages() == 2 }
        // The admin reply moves the status to waiting for the user. The user's message is row 0
        // and the reply is row 1, so messages are listed oldest first.
        assertEquals(activity.getString(R.string.support_status_waiting_user), b.ticketStatusText.text.toString())
        val reply = ItemSupportMessageBinding.bind(row(b.messagesList, 1))
        assertEquals(activity.getString(R.string.support_author_admin), reply.authorText.text.toString())
        assertEquals("Попробуйте другой сервер", reply.textText.text.toString())
        assertEquals(activity.getString(R.string.support_author_user),
            ItemSupportMessageBinding.bind(row(b.messagesList, 0)).authorText.text.toString())

        b.messageInput.setText("Спасибо, заработало")
        b.sendMessageButton.performClick()
        // After sending, the input is cleared, the button can be used again and the status returns
        // to open.
        waitUntil { messages() == 3 }
        assertEquals("", b.messageInput.text.toString())
        assertTrue(b.sendMessageButton.isEnabled)
        assertEquals(activity.getString(R.string.support_status_open), b.ticketStatusText.text.toString())

        // One action button both closes and reopens the ticket, and its label and the status text
        // swap each time.
        b.actionButton.performClick()
        waitUntil { b.actionButton.text == activity.getString(R.string.support_reopen) }
        assertEquals(activity.getString(R.string.support_status_closed), b.ticketStatusText.text.toString())
        b.actionButton.performClick()
        waitUntil { b.actionButton.text == activity.getString(R.string.support_close) }
        assertEquals(activity.getString(R.string.support_status_open), b.ticketStatusText.text.toString())

        TestBackend.admin("admin/support/${ticket.id}/reply", """{"text":"Рады помочь"}""")
        // Pausing and resuming the same activity triggers the reload without advancing any looper
        // time.
        controller.pause().resume()
        waitUntil { messages() == 4 }
    }

    // The list's empty state, its network error with retry, and a retry that succeeds.
    @Test
    fun listShowsEmptyStateAndNetworkErrorWithRetry() {
        signUp()
        // The controller is kept so pause and resume can force reloads.
        val controller = Robolectric.buildActivity(SupportActivity::class.java).setup()
        val list = controller.get()
        val b = ActivitySupportBinding.bind(list.root())
        waitUntil { b.emptyState.visibility == View.VISIBLE }
        assertEquals(list.getString(R.string.support_empty), b.emptyText.text.toString())
        assertEquals(list.getString(R.string.support_no_unread), b.unreadText.text.toString())
        assertEquals(View.GONE, b.retryButton.visibility)

        // The reload fails while the network is down. The error text replaces the empty text, a
        // retry button appears, and both stay after the network is back.
        withNetworkDown {
            controller.pause().resume()
            waitUntil { b.retryButton.visibility == View.VISIBLE }
        }
        assertEquals(list.getString(R.string.support_error_network), b.emptyText.text.toString())
        assertEquals(View.VISIBLE, b.emptyState.visibility)
        // A ticket created after the failure is what the retry must show.
        newTicket()
        b.retryButton.performClick()
        // A successful retry hides both the empty state and the retry button.
        waitUntil { b.emptyState.visibility == View.GONE }
        assertEquals(View.GONE, b.retryButton.visibility)
        assertEquals(1, b.ticketsList.adapter!!.itemCount)
    }

    // Subject 3..120 and message 1..5000 after trimming: each bad field is marked alone and nothing is sent.
    @Test
    fun createMarksEachBadField() {
        signUp()
        val create = Robolectric.buildActivity(SupportCreateActivity::class.java).setup().get()
        val b = ActivitySupportCreateBinding.bind(create.root())
        val subjectError = create.getString(R.string.support_subject_error)
        val messageError = create.getString(R.string.support_message_error)
        // Replaces both fields, clicks send and idles the main looper, then returns both error
        // texts. An error set by an earlier call must clear once that field is valid.
        fun send(subject: String, message: String): Pair<CharSequence?, CharSequence?> {
            b.subjectInput.setText(subject)
            b.messageInput.setText(message)
            b.sendButton.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return b.subjectLayout.error to b.messageLayout.error
        }
        // "  Hi  " counts as 2 characters once trimmed, and 121 characters is one over the subject
        // limit.
        assertEquals(subjectError to null, send("  Hi  ", "текст"))
        assertEquals(subjectError to null, send("x".repeat(121), "текст"))
        // Blank text trims to empty. With the subject at exactly 120 characters, only the
        // 5001-character message fails.
        assertEquals(null to messageError, send("Тема", "   "))
        assertEquals(null to messageError, send("x".repeat(120), "y".repeat(5001)))
        // None of the attempts finished the screen or reached the server.
        assertFalse(create.isFinishing)
        assertTrue(runBlocking { app.apiClient.fetchSupportTickets() }.getOrThrow().items.isEmpty())
    }

    // An unknown ticket shows not-found with sending and closing off; a lost login goes to the login screen.
    @Test
    fun ticketScreenHandlesMissingTicketAndLostLogin() {
        signUp()
        // An id that matches no ticket produces the not-found status text.
        val missing = Robolectric.buildActivity(SupportTicketActivity::class.java, ticketIntent("no-such-ticket")).setup().get()
        val b = ActivitySupportTicketBinding.bind(missing.root())
        waitUntil { b.statusText.visibility == View.VISIBLE }
        assertEquals(missing.getString(R.string.support_error_not_found), b.statusText.text.toString())
        assertFalse(b.sendMessageButton.isEnabled)
        assertFalse(b.actionButton.isEnabled)
        // Not found is final: the status text does not react to clicks, so nothing can be retried.
        assertFalse(b.statusText.isClickable)

        val ticket = newTicket()
        // The backend rejects an unknown token. The screen answers by clearing the stored token,
        // opening LoginActivity and finishing.
        app.tokenStore.token = "expired-token"
        val lost = Robolectric.buildActivity(SupportTicketActivity::class.java, ticketIntent(ticket.id)).setup().get()
        waitUntil { lost.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(lost).nextStartedActivity.component!!.className)
        assertNull(app.tokenStore.token)
    }

    // The support calls report the HTTP status as ApiHttpException.code with the server's message; take is clamped to 1..50.
    @Test
    fun supportErrorsCarryTheirCodeAndTakeIsClamped() {
        signUp()
        // Casts the failure to ApiHttpException, so a success or another exception type fails the
        // test.
        fun code(result: Result<*>) = (result.exceptionOrNull() as ApiHttpException).code
        assertEquals(404, code(runBlocking { app.apiClient.fetchSupportTicket("nope") }))
        assertEquals(404, code(runBlocking { app.apiClient.closeSupportTicket("nope") }))
        // An unknown category code is rejected with 400, and the server's text becomes the
        // message.
        val bad = runBlocking { app.apiClient.createSupportTicket("Тема", "games", "normal", "текст") }.exceptionOrNull() as ApiHttpException
        assertEquals(400, bad.code)
        assertEquals("Неизвестная категория: games", bad.message)

        val sent = mutableListOf<String>()
        // Collects the messages logged under the OkHttpClient logger so the request URLs, and the
        // take sent in them, can be checked.
        val logger = Logger.getLogger(okhttp3.OkHttpClient::class.java.name)
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { sent += record.message }
            override fun flush() {}
            override fun close() {}
        }
        logger.addHandler(handler)
        try {
            runBlocking { app.apiClient.fetchSupportTickets(0) }.getOrThrow()
            runBlocking { app.apiClient.fetchSupportTickets(100) }.getOrThrow()
        } finally {
            // The handler is removed even when a call fails, so it never keeps collecting after
            // this test.
            logger.removeHandler(handler)
        }
        // Only request lines starting with "--> GET" are kept. Reading everything after take=
        // assumes take is the last query parameter; 0 comes back as 1 and 100 as 50.
        val takes = sent.filter { it.startsWith("--> GET") }.map { it.substringAfter("take=") }
        assertEquals(listOf("1", "50"), takes)

        // With a token the backend does not know, the list call reports 401.
        app.tokenStore.token = "expired-token"
        assertEquals(401, code(runBlocking { app.apiClient.fetchSupportTickets() }))
    }

    // Status labels in the list's own adapter: case-insensitive codes, an unknown status shown raw.
    @Test
    fun listStatusLabels() {
        signUp()
        val list = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        val b = ActivitySupportBinding.bind(list.root())
        val rv = b.ticketsList
        waitUntil { b.emptyState.visibility == View.VISIBLE }
        // The codes come in mixed case plus one unknown status. They are fed to the adapter
        // directly with submit after the empty first load, bypassing the network; the DTOs set
        // only id and status.
        val statuses = listOf("open", "IN_PROGRESS", "waiting_user", "Resolved", "closed", "escalated")
        (rv.adapter as SupportTicketsAdapter).submit(statuses.mapIndexed { i, s -> SupportTicketDto(id = "$i", status = s) })
        // Each label is read from the bound row at the same position as its status.
        val labels = statuses.indices.map { ItemSupportTicketBinding.bind(row(rv, it)).statusText.text.toString() }
        val ids = listOf(R.string.support_status_open, R.string.support_status_in_progress, R.string.support_status_waiting_user,
            R.string.support_status_resolved, R.string.support_status_closed)
        // The five known codes map to their strings regardless of case, and "escalated" has no
        // string, so it is shown as sent.
        assertEquals(ids.map { list.getString(it) } + "escalated", labels)
    }
}
