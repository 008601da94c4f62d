// Stand-in for the transport runtime's event context (the backend an event goes to).
package transport;

public class EventContext {
    public final String backendName;

    public EventContext(String backendName) {
        this.backendName = backendName;
    }
}
