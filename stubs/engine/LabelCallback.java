// Stand-in for the rendering engine's label callback.
package engine;

public class LabelCallback {
    public final StateHolder holder;

    public LabelCallback(StateHolder holder) {
        this.holder = holder;
    }
}
