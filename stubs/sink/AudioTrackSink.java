// Stand-in for the player library's audio sink (its shared pool for releasing tracks).
package sink;

import java.util.concurrent.ExecutorService;

public class AudioTrackSink {
    public static final Object releaseLock = new Object();
    public static int pendingReleaseCount;
    public static ExecutorService releaseExecutor;
}
