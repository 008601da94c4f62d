/*
 * Tests the continuation that redelivers the intent through a bound messaging service when the
 * task result is 402, and hands the input task back unchanged in the other cases shown.
 */
package app.bridge

import android.content.*
import android.os.*
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class RetryContinuationTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test fun redeliversThroughTheBoundServiceOn402() {
        val got = mutableListOf<Any?>()
        val service = Messenger(Handler(Looper.getMainLooper()) { got.addAll(listOf(it.obj, it.arg1)); true })
        // Binding to that component gives a messenger whose handler records the message's obj and
        // arg1.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, "Messaging"), service.binder)
        val intent = Intent("message")
        // The high-priority flag set to true should arrive as arg1 = 1.
        val task = RetryContinuation(app, intent, true).then(Tasks.forResult(402)) as Task<*>
        // Idling lets the bind callback send the message.
        shadowOf(Looper.getMainLooper()).idle()
        // The new task's result is 403, the service received the intent with arg1 1, and one
        // connection stays bound.
        assertEquals(listOf(403, listOf(intent, 1), 1), listOf(task.result, got, shadowOf(app).boundServiceConnections.size))
    }

    @Test fun returnsTheSameTaskOtherwise() {
        val other = Tasks.forResult(-1)
        // A result other than 402 returns the very same task.
        assertSame(other, RetryContinuation(app, Intent(), false).then(other))
        // On SDK level 25, even a 402 result is passed through untouched.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        val old = Tasks.forResult(402)
        assertSame(old, RetryContinuation(app, Intent(), false).then(old))
    }
}
