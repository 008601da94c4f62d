// Stand-in for androidx.lifecycle's LifecycleEventObserver under its shrunk name.
package androidx.lifecycle;

public interface r_2 {
    void a(Object source, Object event);
}
