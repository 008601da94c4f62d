// Stand-in for the media session library's host controller.
package host

class HostController {
    var stopped = false
        private set

    fun stop() {
        stopped = true
    }
}
