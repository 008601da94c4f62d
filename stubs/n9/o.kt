// Stand-in for the string library's joiner.
package n9

class o(private val separator: String) {
    fun g(parts: Iterable<*>): String = parts.joinToString(separator)
}
