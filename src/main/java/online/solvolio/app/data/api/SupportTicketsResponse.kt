/*
 * Holds a list of tickets with total and unread counts; skip defaults to 0 and take defaults to
 * 50.
 */
package online.solvolio.app.data.api

data class SupportTicketsResponse(
    val items: List<SupportTicketDto> = emptyList(),
    val total: Int = 0,
    val unreadCount: Int = 0,
    val skip: Int = 0,
    val take: Int = 50,
)
