package online.solvolio.app.data.api

/**
 * Request body for ApiService.sendSupportMessage.
 */
data class SendSupportMessageRequest(
    val text: String,
)
