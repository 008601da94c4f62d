// Stand-in for the event bus that carries foreground push messages in-process.
package events;

import java.util.ArrayList;
import java.util.List;

public class MessageBus {
    public static MessageBus instance;
    public final List<Object> posted = new ArrayList<>();

    public synchronized void post(Object message) {
        posted.add(message);
    }
}
