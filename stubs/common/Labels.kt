// Stand-in for a library constant holder.
package common

object Labels {
    val value: Any = "player"
}
