// Stand-in for the library's list factory.
package lists

object Lists {
    @JvmStatic
    fun of(vararg items: Any?): List<Any?> = java.util.Collections.unmodifiableList(items.toList())
}
