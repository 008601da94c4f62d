// Stand-in for the player library's seek map; type only.
package p2

class c0_2
