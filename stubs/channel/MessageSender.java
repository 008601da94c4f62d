// Stand-in for the Flutter binary messenger; the same thing as messaging.Messenger.
package channel;

public interface MessageSender extends messaging.Messenger {
}
