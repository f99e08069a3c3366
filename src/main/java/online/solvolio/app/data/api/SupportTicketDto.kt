/*
 * Holds one support ticket together with its messages: ticketNumber and userUnreadCount default to
 * zero, required strings default to empty, optional fields default to null, and messages defaults
 * to an empty list.
 */
package online.solvolio.app.data.api

data class SupportTicketDto(
    val id: String = "",
    val ticketNumber: Int = 0,
    val subject: String = "",
    val category: String? = null,
    val status: String = "",
    val priority: String? = null,
    val userUnreadCount: Int = 0,
    val lastMessageAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val messages: List<SupportMessageDto> = emptyList(),
)
