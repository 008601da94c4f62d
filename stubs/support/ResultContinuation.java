// Stand-in for Firebase Cloud Messaging's continuation that maps a finished delivery to its result code.
package support;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public class ResultContinuation implements Continuation {
    public final int kind;

    public ResultContinuation(int kind) {
        this.kind = kind;
    }

    /** Kind 5 (the only one): 403, "redelivered through the bind path", whatever the outcome. */
    @Override
    public Object then(Task task) {
        return 403;
    }
}
