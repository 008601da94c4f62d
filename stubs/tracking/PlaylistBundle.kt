// Stand-in for the player library's playlist tracker and its per-playlist bundle.
package tracking

import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import app.tasks.TaskRunner

class PlaylistTracker {
    val bundles = mutableMapOf<Uri, PlaylistBundle>()
}

/** One playlist's loads; a refresh too soon after a load is deferred until the reload interval has passed. */
class PlaylistBundle(private val uri: Uri, private val handler: Handler) {
    var loadPending = false
    var loadCount = 0
        private set
    var lastLoadedUri: Uri? = null
        private set
    var nextLoadTimeMs = 0L
        private set

    fun refresh(allowDeferral: Boolean) {
        if (loadPending) return
        val now = SystemClock.elapsedRealtime()
        if (allowDeferral && now < nextLoadTimeMs) {
            loadPending = true
            handler.postDelayed(TaskRunner(26, this, uri), nextLoadTimeMs - now)
        } else {
            load(uri)
        }
    }

    fun load(uri: Uri) {
        lastLoadedUri = uri
        loadCount++
        nextLoadTimeMs = SystemClock.elapsedRealtime() + RELOAD_INTERVAL_MS
    }

    companion object {
        const val RELOAD_INTERVAL_MS = 1000L
    }
}
