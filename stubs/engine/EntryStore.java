// Stand-in for the rendering engine's entry store.
package engine;

public class EntryStore {
    public final EntryCache cache = new EntryCache();
}
