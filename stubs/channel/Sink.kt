// Stand-in for the Flutter in-process binary messenger (the engine's message hub).
package channel

import messaging.Descriptor
import messaging.Encoding
import messaging.Message
import queue.Value
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Delivers each message to the handler set for its channel, on that handler's queue if it has one. */
class Sink : MessageSender {
    class Queue(val executor: Executor) : Value

    private val handlers = ConcurrentHashMap<String, Pair<Descriptor, Value?>>()

    override fun setMessageHandler(channel: String?, handler: Descriptor?) = setMessageHandler(channel, handler, null)

    override fun setMessageHandler(channel: String?, handler: Descriptor?, queue: Value?) {
        if (handler == null) handlers.remove(channel!!) else handlers[channel!!] = handler to queue
    }

    override fun send(channel: String?, message: ByteBuffer?) = send(channel, message, null)

    override fun send(channel: String?, message: ByteBuffer?, callback: Encoding?) {
        val entry = handlers[channel!!]
        if (entry == null) {
            callback?.reply(null)
            return
        }
        val task = Runnable { entry.first.onMessage(message, callback ?: Encoding {}) }
        (entry.second as Queue?)?.executor?.execute(task) ?: task.run()
    }

    override fun createQueue(options: Message?): Value =
        Queue(if (options?.isSerial != false) Executors.newSingleThreadExecutor() else Executors.newCachedThreadPool())
}
