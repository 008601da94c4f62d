// Stand-in for the player library's event callback; the same thing as analytics.EventAction.
package support

class EventAction(kind: Int) : analytics.EventAction(kind)
