// Stand-in for the Flutter channel reply callback.
package channel;

public interface Reply {
    void reply(Object reply);
}
