/*
 * Exercises CallbackStub, a Binder base that routes each transaction by a mode number given to its
 * constructor, and CallbackHolder, which completes a Play services task from a result transaction.
 * Rec records which hook ran as a tag made of a letter and the code. call and result write the "d"
 * token and a payload, transact in-process and return transact's Boolean, so a test can tell
 * handled (true), unhandled (false) and thrown cases apart.
 */
package auth.internal

import android.os.*
import callbacks.CallbackHolder
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import requests.UpdateRequest

@RunWith(RobolectricTestRunner::class)
class CallbackStubTest {
    class Rec : CallbackStub {
        constructor(mode: Int) : super("d", mode)
        /**
         * With this super constructor, descriptorsAndConsumed expects mode 1 to answer
         * queryLocalInterface for the SMS retriever callback descriptor and mode 5 not to.
         */
        constructor(mode: Int, sms: Boolean) : super(mode)
        /**
         * Starts at 0, not null, so a test can tell a hook that never ran from onStatusResult
         * receiving a null Status.
         */
        var got: Any? = 0
        private fun on(s: String) = true.also { got = s }
        override fun dispatchParcel(data: Parcel, code: Int) = on("p$code")
        override fun dispatchAsync(code: Int, data: Parcel, reply: Parcel?) = on("a$code")
        override fun dispatchSync(code: Int, data: Parcel, reply: Parcel?) = on("s$code")
        override fun onStatusResult(status: Status?) { got = status }
    }

    /**
     * readException reads the reply's exception header, so an exception recorded in the reply is
     * thrown here rather than lost.
     */
    private fun call(b: Binder, code: Int, body: Parcel.() -> Unit = {}) = Parcel.obtain().let { r ->
        b.transact(code, Parcel.obtain().apply { writeInterfaceToken("d"); body() }, r, 0).also { r.readException() }
    }

    /**
     * Payload: presence flag 1, the Status, flag 1, the string "r", then any extra ints; a single
     * extra int leaves data unread.
     */
    private fun result(h: CallbackHolder, code: Int, status: Int = 0, vararg extra: Int) = call(h, code) {
        writeInt(1); Status(status).writeToParcel(this, 0); writeInt(1); writeString("r"); extra.forEach(::writeInt)
    }

    @Test fun modes() {
        for ((m, w) in listOf(0 to "s3", 2 to "p3", 3 to "a3")) assertEquals(w, Rec(m).also { assertTrue(call(it, 3)) }.got)
        assertFalse(call(Rec(4), 3))
        val reply = Parcel.obtain()
        assertTrue(Rec(0).transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0))
        assertEquals("d", reply.readString())
        val s = Rec(1)
        // Mode 1 reads code 1 as a flag and an optional Status, so the trailing 5 stays unread and
        // the call is expected to throw.
        assertThrows(BadParcelableException::class.java) { call(s, 1) { writeInt(0); writeInt(5) } }
        assertFalse(call(s, 2))
        assertEquals(0, s.got)
        call(s, 1) { writeInt(0) }
        assertNull(s.got)
        call(s, 1) { writeInt(1); Status(8, "m").writeToParcel(this, 0) }
        assertEquals("m", (s.got as Status).statusMessage)
    }

    @Test fun descriptorsAndConsumed() {
        val sms = "com.google.android.gms.auth.api.phone.internal.ISmsRetrieverResultCallback"
        Rec(1, true).let { assertSame(it, it.queryLocalInterface(sms)) }
        assertNull(Rec(5, true).queryLocalInterface(sms))
        assertEquals("Parcel data not fully consumed, unread size: 4", assertThrows(BadParcelableException::class.java) {
            CallbackStub.checkFullyConsumed(Parcel.obtain().apply { writeInt(1); setDataPosition(0) }) }.message)
    }

    @Test fun holderCodes() {
        val (h, c) = listOf(1, 0).map { CallbackHolder("d", TaskCompletionSource<Any?>(), it) }
        // The extra int makes the call throw before the task is touched, so the task must still be
        // incomplete.
        assertThrows(BadParcelableException::class.java) { result(h, 1, 0, 0) }
        assertFalse(h.taskSource.task.isComplete)
        // Kind 1 (h) completes from code 1, and kind 0 (c) from code 9; c's status 8 becomes a
        // failed task with ApiException code 8.
        assertTrue(result(h, 1)); result(c, 9, 8)
        assertEquals("r", (h.taskSource.task.result as UpdateRequest).data)
        assertEquals(8, (c.taskSource.task.exception as ApiException).statusCode)
        assertThrows(UnsupportedOperationException::class.java) { result(c, 1) }
        // Codes 2 to 15 are expected to throw, while code 16 only returns false.
        for (code in 2..15) assertThrows(UnsupportedOperationException::class.java) { result(h, code) }
        assertFalse(call(h, 16))
        assertThrows(ClassCastException::class.java) { call(Rec(6), 1) }
    }
}
