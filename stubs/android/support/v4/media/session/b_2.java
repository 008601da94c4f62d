// Stand-in for the Play services task-completion and null-check helpers.
package android.support.v4.media.session;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Objects;

public final class b_2 {
   /** Completes source with result on a successful status, otherwise with an ApiException. */
   @SuppressWarnings("unchecked")
   public static void T(Status status, Object result, TaskCompletionSource source) {
      if (status.isSuccess()) {
         source.setResult(result);
      } else {
         source.setException(new ApiException(status));
      }
   }

   public static <T> T S(T value) {
      return Objects.requireNonNull(value);
   }
}
