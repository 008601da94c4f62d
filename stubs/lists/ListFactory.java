// Stand-in for the library's list factory under another name; the work is Lists.of's.
package lists;

import java.util.List;

public final class ListFactory {
    public static List<Object> listOf(Object... items) {
        return Lists.of(items);
    }
}
