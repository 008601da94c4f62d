/*
 * Sends one message on a named channel. The codec encodes the outgoing object to bytes for the
 * messenger. When a reply callback is given, the bytes that come back are decoded with the same
 * codec before the callback receives them.
 */
package app.bridge;

import codec.MessageCodec;
import channel.Reply;
import messaging.Messenger;

/** Sends one encoded message on a named channel and decodes the reply. */
public class MessageChannel {
    public final Messenger messenger;
    public final String name;
    public final MessageCodec codec;
    public final Object taskQueue;

    public MessageChannel(Messenger messenger, String name, MessageCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }

    public void send(Object message, Reply reply) {
        // A null reply gives the messenger a null callback, so no response is decoded.
        messenger.send(name, codec.encodeMessage(message), reply == null ? null : bytes -> reply.reply(codec.decodeMessage(bytes)));
    }
}
