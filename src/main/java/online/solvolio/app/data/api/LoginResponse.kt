/*
 * A token is required; user may be absent and then defaults to null.
 */
package online.solvolio.app.data.api

data class LoginResponse(
    val token: String,
    val user: UserDto? = null
)
