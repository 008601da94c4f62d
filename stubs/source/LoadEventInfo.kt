// Stand-in for the player library's media source load event types, continue callback and track groups.
package source

import android.net.Uri
import common.TrackGroup
import loader.DataSpec

class LoadEventInfo(
    val dataSpec: DataSpec,
    val uri: Uri?,
    val responseHeaders: Map<String, List<String>>,
    val elapsedRealtimeMs: Long,
    val loadDurationMs: Long,
    val bytesLoaded: Long,
) {
    constructor(dataSpec: DataSpec, elapsedRealtimeMs: Long) : this(dataSpec, dataSpec.uri, emptyMap(), elapsedRealtimeMs, 0, 0)
}

interface Loading

interface ContinueCallback {
    fun onContinueRequested(source: Loading)
}

class Event

class TrackGroups(private vararg val groups: TrackGroup?) {
    val length = groups.size

    fun get(index: Int): TrackGroup = groups[index]!!
}
