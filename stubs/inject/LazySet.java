// Stand-in for the dependency injector's lazy set of provided values.
package inject;

import java.util.HashSet;
import java.util.Set;

/** Providers queue in a until get() first resolves them into b. */
public class LazySet<T> {
    public Set<Provider<T>> a = new HashSet<>();
    public Set<T> b;

    public synchronized Set<T> get() {
        if (b == null) {
            b = new HashSet<>();
            for (Provider<T> provider : a) b.add(provider.get());
            a = null;
        }
        return b;
    }
}
