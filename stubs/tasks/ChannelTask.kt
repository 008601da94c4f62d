// Stand-in for the Flutter channel's posted task.
package tasks

/** Posted to a channel's runner; the work of kind 10 lies outside these files, so it does nothing here. */
class ChannelTask(val channel: Any, val kind: Int) : Runnable {
    override fun run() {}
}
