// Stand-in for the webview plugin's channel reply handler.
package webview

import core.Failures

/** Turns a channel reply into a Result for [callback]; [kind] names the channel. */
open class ReplyHandler(val callback: Any?, val kind: Int) : channel.Reply {
    override fun reply(reply: Any?) {
        val result: Any = when {
            reply is List<*> && reply.size > 1 -> Failures.create(BridgeError(reply[0] as String, reply[1] as String?, reply[2]))
            reply is List<*> -> Result.success(Unit)
            else -> Failures.create(
                BridgeError("channel-error", "Unable to establish connection on channel: '${CHANNELS[kind]}'.", "")
            )
        }
        @Suppress("UNCHECKED_CAST")
        (callback as (Any?) -> Any?)(result)
    }

    companion object {
        private const val PREFIX = "dev.flutter.pigeon.webview_flutter_android."
        val CHANNELS = mapOf(
            0 to PREFIX + "WebViewClient.onReceivedClientCertRequest",
            1 to PREFIX + "WebViewClient.requestLoading",
            4 to PREFIX + "PigeonInternalInstanceManager.removeStrongReference",
            9 to PREFIX + "JavaScriptChannel.postMessage",
        )
    }
}
