// Stand-in for the Play services callback that completes a task from a binder call.
package callbacks;

import android.os.Parcel;

import auth.internal.CallbackStub;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Kind 1 completes the task from code 1 (UpdateRequest), kind 0 from code 9 (CancelRequest). */
public class CallbackHolder extends CallbackStub {
   public final TaskCompletionSource taskSource;
   public final int kind;

   public CallbackHolder(String descriptor, TaskCompletionSource taskSource, int kind) {
      super(descriptor, 5);
      this.taskSource = taskSource;
      this.kind = kind;
   }

   @Override
   public boolean dispatchParcel(Parcel data, int code) {
      return false;
   }

   @Override
   public boolean dispatchAsync(int code, Parcel data, Parcel reply) {
      return false;
   }

   @Override
   public boolean dispatchSync(int code, Parcel data, Parcel reply) {
      return false;
   }

   @Override
   public void onStatusResult(Status status) {
   }
}
