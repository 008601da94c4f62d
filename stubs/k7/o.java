// Stand-in for the dependency injector's lazy set of provided values.
package k7;

import java.util.HashSet;
import java.util.Set;

import v7.a_2;

/** Providers queue in a until get() first resolves them into b. */
public class o<T> {
    public Set<a_2<T>> a = new HashSet<>();
    public Set<T> b;

    public synchronized Set<T> get() {
        if (b == null) {
            b = new HashSet<>();
            for (a_2<T> provider : a) b.add(provider.get());
            a = null;
        }
        return b;
    }
}
