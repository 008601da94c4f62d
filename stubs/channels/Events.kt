// Stand-in for two outside classes under one shrunk name: the pigeon message channel and the player's audio-routing listener.
package channels

import android.media.AudioRouting
import android.os.Handler
import app.bridge.MessageChannel
import app.tasks.TaskRunner
import audio.OutputListener
import codec.MessageCodec
import holders.ValueHolder
import messaging.Messenger

class Events private constructor(
    private val sender: MessageChannel?,
    val dispatcher: Handler?,
    var listener: OutputListener?,
    val source: ValueHolder?,
) : AudioRouting.OnRoutingChangedListener {
    constructor(messenger: Messenger, name: String, codec: MessageCodec, taskQueue: Any?) :
        this(MessageChannel(messenger, name, codec, taskQueue), null, null, null)

    /** [source] holds the audio output whose monitor follows the routed device. */
    constructor(dispatcher: Handler, listener: OutputListener?, source: ValueHolder) : this(null, dispatcher, listener, source)

    fun send(message: Any?, reply: Reply?) = sender!!.send(message, reply)

    override fun onRoutingChanged(router: AudioRouting) = TaskRunner(19, this, router).run()

    fun interface Reply : channel.Reply
}
