// Stand-in for the rendering engine's controller.
package engine;

import java.util.HashMap;
import java.util.Map;

public class Controller {
    public final EntryStore store;
    public boolean dirty;
    public int refreshCount;
    public Map<Integer, Entry> shown = new HashMap<>();

    public Controller(EntryStore store) {
        this.store = store;
    }

    /** Shows the store's entries again when they changed. */
    public void refresh() {
        refreshCount++;
        if (dirty) {
            shown = new HashMap<>(store.cache.entries);
            dirty = false;
        }
    }
}
