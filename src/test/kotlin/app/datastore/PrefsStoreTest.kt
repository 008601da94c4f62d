package app.datastore

import androidx.datastore.preferences.core.longPreferencesKey
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// One store per name: two live DataStores on one file are not allowed.
@RunWith(RobolectricTestRunner::class)
class PrefsStoreTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val k = longPreferencesKey("k")

    @Test fun updatePersistsValue() {
        val store = PrefsStore(ctx, "s")
        store.update { it[k] = 5L }
        assertEquals(5L, store.read(k, null))
        assertEquals(5L, PrefsStore(ctx, "s").read(k, null))
        assertTrue(File(ctx.filesDir, "datastore/s.preferences_pb").exists())
    }

    @Test fun absentKeyGivesDefault() {
        val store = PrefsStore(ctx, "e")
        assertEquals(7L, store.read(k, 7L))
        assertNull(store.read(k, null))
    }

    @Test fun corruptFileReadsAsEmpty() {
        File(ctx.filesDir, "datastore").mkdirs()
        File(ctx.filesDir, "datastore/c.preferences_pb").writeBytes(ByteArray(16) { -1 })
        assertEquals(3L, PrefsStore(ctx, "c").read(k, 3L))
    }
}
