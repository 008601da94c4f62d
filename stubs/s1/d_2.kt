// Stand-in for the player library's analytics event under its shrunk name; the work is analytics.EventAction's.
package s1

class d_2(kind: Int) : analytics.EventAction(kind)
