// Stand-in for the coroutine library's cancellable continuation, resumed undispatched.
package async

import dispatch.HandlerDispatcher
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Resumes [c] on the calling thread, which is already the dispatcher's. */
class ResumableTask(private val c: Continuation<Any?>) {
    fun resumeOn(dispatcher: HandlerDispatcher, value: Any?) = c.resume(value)
}
