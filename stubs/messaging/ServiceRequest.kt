// Stand-in for the messaging library's pending service intent.
package messaging

import android.content.Intent
import com.google.android.gms.tasks.TaskCompletionSource

/** An intent handed to a service; [completion] is set once it is done or timed out. */
class ServiceRequest(val intent: Intent) {
    val completion = TaskCompletionSource<Void>()
}
