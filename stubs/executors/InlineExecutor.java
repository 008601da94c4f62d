// Stand-in for the library's direct executor.
package executors;

import java.util.concurrent.Executor;

public class InlineExecutor implements Executor {
    public final int kind;

    public InlineExecutor(int kind) {
        this.kind = kind;
    }

    /** Kind 0 (the only one) runs the task on the calling thread. */
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
