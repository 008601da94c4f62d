/*
 * Tests three kinds of PrefsSupplier. Kind 0 passes a Ref's element to a callback, reading it when
 * the supplier is invoked rather than when it is built. Kind 1 yields the app's private
 * SharedPreferences by name. Kind 2 yields the DataStore file under filesDir for a descriptor.
 */
package app.storage

import java.io.File
import kotlin.jvm.internal.Ref
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.Descriptor

@RunWith(RobolectricTestRunner::class)
class PrefsSupplierTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test fun kind0CallsFnWithElementAtInvoke() {
        val ref = Ref.ObjectRef<String>()
        var got: Any? = null
        val supplier = PrefsSupplier(0, { v: Any? -> got = v }, ref)
        ref.element = "late"
        assertEquals(Unit, supplier())
        assertEquals("late", got)
    }

    @Test fun kind1GivesPrivatePrefs() {
        // The result can be the same instance because the context caches SharedPreferences per
        // name; mode 0 is MODE_PRIVATE.
        assertSame(ctx.getSharedPreferences("p", 0), PrefsSupplier(1, ctx, "p")())
    }

    @Test fun kind2GivesDataStoreFile() {
        assertEquals(File(ctx.filesDir, "datastore/settings.preferences_pb"), PrefsSupplier(2, ctx, Descriptor("settings"))())
    }
}
