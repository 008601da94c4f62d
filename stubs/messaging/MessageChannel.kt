// Stand-in for the Flutter basic message channel; the work is app.bridge.MessageChannel's.
package messaging

import codec.MessageCodec

class MessageChannel(messenger: Messenger, name: String, codec: MessageCodec, taskQueue: Any?) :
    app.bridge.MessageChannel(messenger, name, codec, taskQueue) {
    var runner: Any? = null

    fun interface Reply : channel.Reply
}
