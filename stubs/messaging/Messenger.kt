// Stand-in for the Flutter binary messenger and its callback types.
package messaging

import queue.Value
import java.nio.ByteBuffer

interface Messenger {
    fun setMessageHandler(channel: String?, handler: Descriptor?)
    fun setMessageHandler(channel: String?, handler: Descriptor?, queue: Value?)
    fun send(channel: String?, message: ByteBuffer?, callback: Encoding?)
    fun send(channel: String?, message: ByteBuffer?)
    fun createQueue(options: Message?): Value
}

/** Binary reply. */
fun interface Encoding {
    fun reply(reply: ByteBuffer?)
}

/** Binary message handler. */
fun interface Descriptor {
    fun onMessage(message: ByteBuffer?, reply: Encoding)
}

/** Task queue options. */
class Message {
    var isSerial = true
}
