// Stand-in for the rendering engine's stream writer.
package engine;

import java.io.OutputStream;

public class StreamWriter {
    public final OutputStream output;

    public StreamWriter(OutputStream output) {
        this.output = output;
    }
}
