// Stand-in for the streaming library's session and its state.
package stream

import holders.ValueHolder

/** [holder] holds the StreamState. */
class StreamSession(val holder: ValueHolder) {
    var idleTimeMs = 0L
}

class StreamState {
    var needsRefresh = false
}
