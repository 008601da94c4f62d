package app.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.runBlocking

class PrefsStore(context: Context, name: String) {

    val localState = ThreadLocal<Any?>()

    val name = name

    /**
     * A corrupt file is replaced by empty preferences, so stored values are lost instead of reads
     * failing.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = name,
        corruptionHandler = ReplaceFileCorruptionHandler<Preferences> { emptyPreferences() },
        produceMigrations = { emptyList() }
    )

    private val store: DataStore<Preferences>

    // One store per file in the process: another instance with the same name shares it.
    init {
        store = synchronized(stores) { stores.getOrPut(context.preferencesDataStoreFile(name).path) { context.dataStore } }
    }

    // Applies the edit and blocks the calling thread until it is persisted.
    fun update(block: (MutablePreferences) -> Unit) {
        runBlocking { store.edit { preferences -> block(preferences) } }
    }

    // Reads the first stored snapshot; falls back to defaultValue when the key is absent.
    fun read(key: Preferences.Key<Long>, defaultValue: Long?): Any? = runBlocking {
        // If the flow ends without emitting, firstOrNull gives null, and defaultValue is returned
        // as for an absent key; that value may itself be null.
        store.data.firstOrNull()?.get(key) ?: defaultValue
    }

    private companion object {
        val stores = HashMap<String, DataStore<Preferences>>()
    }
}
