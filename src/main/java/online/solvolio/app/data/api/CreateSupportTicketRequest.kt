/*
 * Bundles subject, category, priority and text as four required, non-null strings.
 */
package online.solvolio.app.data.api

data class CreateSupportTicketRequest(
    val subject: String,
    val category: String,
    val priority: String,
    val text: String
)
