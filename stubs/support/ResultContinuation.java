// Stand-in for Firebase Cloud Messaging's continuation that maps a finished delivery to its result code,
// and for the transport scheduler's callback that takes the outcome of scheduling an event.
package support;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ResultContinuation implements Continuation {
    public final int kind;
    /** Completed by onSchedule: with null once the event is scheduled, else with the error. */
    public final TaskCompletionSource<Void> scheduled = new TaskCompletionSource<>();

    public ResultContinuation(int kind) {
        this.kind = kind;
    }

    /** Kind 5 (the only one): 403, "redelivered through the bind path", whatever the outcome. */
    @Override
    public Object then(Task task) {
        return 403;
    }

    public void onSchedule(Exception error) {
        if (error == null) {
            scheduled.setResult(null);
        } else {
            scheduled.setException(error);
        }
    }
}
