// Stand-in for the transport runtime's guarded event store access.
package scheduling

import transport.Event
import transport.EventContext

/** Runs one section at a time. */
class Guard {
    @Synchronized
    fun runGuarded(section: GuardedSection): Any? = section.execute()
}

fun interface GuardedSection {
    fun execute(): Any?
}

/** Persisted events of each backend, in memory. */
class EventStore {
    private val events = HashMap<String, MutableList<Event>>()

    @Synchronized
    fun persist(context: EventContext, event: Event) {
        events.getOrPut(context.backendName) { ArrayList() }.add(event)
    }

    @Synchronized
    fun loadAll(context: EventContext): List<Event> = events[context.backendName].orEmpty().toList()
}
