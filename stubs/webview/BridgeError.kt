// Stand-in for the webview plugin's error sent back over a channel.
package webview

class BridgeError(val code: String, override val message: String?, val details: Any?) : RuntimeException(message)
