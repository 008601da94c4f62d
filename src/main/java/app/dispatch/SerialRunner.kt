package app.dispatch

/**
 * Runs tasks one after another. Each task counts as started on [tracker], then runs under
 * [queue]'s lock once the queue has been readied for it (see TaskRunner kind 0).
 */
class SerialRunner {
  val tracker = Tracker()
  val queue = Queue()

  class Tracker {
    var started = 0
      private set

    fun begin() {
      started++
    }
  }

  class Queue {
    val lock = Any()
    var prepared = 0
      private set

    fun prepare() {
      prepared++
    }
  }
}
