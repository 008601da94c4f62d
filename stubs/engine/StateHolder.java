// Stand-in for the rendering engine's state holder.
package engine;

public class StateHolder {
    public Object state;

    public StateHolder(Object state) {
        this.state = state;
    }
}
