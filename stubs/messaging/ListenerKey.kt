// Stand-in for the messaging library's auto-init listener key and settings.
package messaging

class ListenerKey(val settings: AutoInitSettings)

/** Whether auto-init is on for [messaging] (a FirebaseMessaging). */
class AutoInitSettings(val messaging: Any, var enabled: Boolean) {
    fun isEnabled() = enabled
}
