/*
 * Holds the unread support message count, defaulting to zero when not supplied.
 */
package online.solvolio.app.data.api

data class SupportUnreadCountResponse(
    val unreadCount: Int = 0,
)
