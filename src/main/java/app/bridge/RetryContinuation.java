/*
 * Passes a finished task through unchanged unless the platform check passes and the integer result
 * is 402, in which case the same intent is delivered again through ServiceDelivery.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import executors.InlineExecutor;
import platform.VersionChecks;
import support.ResultContinuation;

public final class RetryContinuation implements Continuation {
    public final Context context;
    public final Intent intent;
    public final boolean retryOnFailure;

    public RetryContinuation(Context context, Intent intent, boolean retryOnFailure) {
        this.context = context;
        this.intent = intent;
        this.retryOnFailure = retryOnFailure;
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        // A result of 402 is delivered again through the service path
        if (!VersionChecks.isModern() || ((Integer) task.getResult()).intValue() != 402) {
            return task;
        }
        // The redelivered task, sent with the same context, intent and retry flag, is mapped
        // inline by ResultContinuation variant 5.
        return ServiceDelivery.deliver(this.context, this.intent, this.retryOnFailure).continueWith(new InlineExecutor(0), new ResultContinuation(5));
    }
}
