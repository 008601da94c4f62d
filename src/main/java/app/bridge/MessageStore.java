package app.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/** The process-wide store of push messages that carry a notification, by message id. */
public final class MessageStore {
    private static MessageStore instance;
    private final Map<String, PushMessage> messages = new LinkedHashMap<>();

    public static synchronized MessageStore getInstance() {
        if (instance == null) {
            instance = new MessageStore();
        }
        return instance;
    }

    public synchronized void save(PushMessage message) {
        messages.put(message.getMessageId(), message);
    }

    public synchronized PushMessage get(String id) {
        return messages.get(id);
    }
}
