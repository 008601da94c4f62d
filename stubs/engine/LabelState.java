// Stand-in for the rendering engine's label state.
package engine;

public class LabelState {
    public final Controller controller;
    public String label;

    public LabelState(Controller controller) {
        this.controller = controller;
    }
}
