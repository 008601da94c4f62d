// Stand-in for the player library's Format and VideoSize types; type only.
package k1

class q_2

class d1_2
