/*
 * Runs the suspending hook in the caller's coroutine; its exceptions propagate unchanged.
 */
package online.solvolio.app.data.api

internal suspend fun runAuthHook(hook: suspend () -> Unit) {
    hook()
}
