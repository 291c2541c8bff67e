/*
 * Event carrying a logged-out flag; the expiry interceptor posts it with true.
 */
package app.event

data class LogoutEvent (
    var loggedOut: Boolean
)
