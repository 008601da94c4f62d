// Stand-in for the transport runtime's backend.
package backend

import transport.Event

fun interface Backend {
    fun decorate(event: Event): Event
}
