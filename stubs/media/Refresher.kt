// Stand-in for the media session library's refresher, update tracker and session host.
package media

import host.HostController

class Refresher(private val action: Runnable) {
    companion object {
        @JvmStatic
        fun refresh(r: Refresher) = r.action.run()
    }
}

class UpdateTracker(var pendingUpdates: Int)

class SessionHost(val controller: HostController)
