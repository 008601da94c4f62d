// Stand-in for the player library's playlist load task and its types.
package playlist

import android.net.Uri
import holders.ValueHolder
import tracking.PlaylistTracker

/** [holder] holds the PlaylistSource being loaded. */
class LoadTask(val holder: ValueHolder)

class PlaylistEntry(val uri: Uri)

class PlaylistSource(val tracker: PlaylistTracker)
