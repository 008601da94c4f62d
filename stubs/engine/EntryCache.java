// Stand-in for the rendering engine's entry cache.
package engine;

import java.util.HashMap;
import java.util.Map;

public class EntryCache {
    public final Map<Integer, Entry> entries = new HashMap<>();
}
