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
        constructor(mode: Int, sms: Boolean) : super(mode)
        var got: Any? = 0
        private fun on(s: String) = true.also { got = s }
        override fun dispatchParcel(data: Parcel, code: Int) = on("parcel$code")
        override fun dispatchAsync(code: Int, data: Parcel, reply: Parcel?) = on("async$code")
        override fun dispatchSync(code: Int, data: Parcel, reply: Parcel?) = on("sync$code")
        override fun onStatusResult(status: Status?) { got = status }
    }

    // Binder writes a thrown exception to the reply; readException rethrows it, as a proxy does.
    private fun call(b: Binder, code: Int, token: String = "d", body: Parcel.() -> Unit = {}) = Parcel.obtain().let { r ->
        b.transact(code, Parcel.obtain().apply { writeInterfaceToken(token); body() }, r, 0).also { r.readException() }
    }

    private fun holder(kind: Int) = CallbackHolder("h", TaskCompletionSource<Any?>(), kind)

    private fun result(h: CallbackHolder, code: Int, status: Int = 0, extra: Boolean = false) = call(h, code, "h") {
        writeInt(1); Status(status).writeToParcel(this, 0); writeInt(1); writeString("r")
        if (extra) writeInt(0)
    }

    @Test fun modesDispatch() {
        for ((mode, want) in listOf(0 to "sync3", 2 to "parcel3", 3 to "async3")) assertEquals(want, Rec(mode).also { assertTrue(call(it, 3)) }.got)
        assertFalse(call(Rec(4), 3))
        assertThrows(SecurityException::class.java) { call(Rec(0), 3, "other") }
        val reply = Parcel.obtain()
        assertTrue(Rec(0).transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0))
        assertEquals("d", reply.readString())
    }

    @Test fun mode1PassesStatus() {
        val s = Rec(1)
        call(s, 1) { writeInt(0) }
        assertNull(s.got)
        call(s, 1) { writeInt(1); Status(8, "m").writeToParcel(this, 0) }
        assertEquals("m", (s.got as Status).statusMessage)
        s.got = 0
        assertThrows(BadParcelableException::class.java) { call(s, 1) { writeInt(0); writeInt(5) } }
        assertEquals(0, s.got)
        assertFalse(call(s, 2))
    }

    @Test fun descriptorsAndConsumedCheck() {
        val sms = "com.google.android.gms.auth.api.phone.internal.ISmsRetrieverResultCallback"
        val s = Rec(1, true)
        assertSame(s, s.queryLocalInterface(sms))
        assertSame(s, s.asBinder())
        assertNull(Rec(5, true).queryLocalInterface(sms))
        val p = Parcel.obtain().apply { writeInt(1); setDataPosition(0) }
        val e = assertThrows(BadParcelableException::class.java) { CallbackStub.checkFullyConsumed(p) }
        assertEquals("Parcel data not fully consumed, unread size: 4", e.message)
        p.readInt()
        CallbackStub.checkFullyConsumed(p)
    }

    @Test fun holderCompletesTaskForItsCode() {
        val h = holder(1)
        assertTrue(result(h, 1))
        assertEquals("r", (h.taskSource.task.result as UpdateRequest).data)
        val c = holder(0)
        result(c, 9, 8)
        assertEquals(8, (c.taskSource.task.exception as ApiException).statusCode)
        assertThrows(UnsupportedOperationException::class.java) { result(holder(0), 1) }
    }

    @Test fun holderOtherCodes() {
        for (code in 2..15) assertThrows(UnsupportedOperationException::class.java) { result(holder(1), code) }
        val h = holder(1)
        assertThrows(BadParcelableException::class.java) { result(h, 1, extra = true) }
        assertFalse(h.taskSource.task.isComplete)
        assertFalse(call(holder(1), 16, "h"))
        assertThrows(ClassCastException::class.java) { call(Rec(6), 1) }
    }
}
