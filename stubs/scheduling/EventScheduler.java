// Stand-in for the transport runtime's event scheduler.
package scheduling;

import java.util.Map;
import java.util.logging.Logger;

import backend.Backend;

/**
 * Only holds its collaborators; it schedules no events.
 */
public class EventScheduler {
    public static final Logger LOGGER = Logger.getLogger(EventScheduler.class.getName());
    public final Map<String, Backend> backends;
    public final Guard guard;
    public final EventStore store;

    public EventScheduler(Map<String, Backend> backends, Guard guard, EventStore store) {
        this.backends = backends;
        this.guard = guard;
        this.store = store;
    }
}
