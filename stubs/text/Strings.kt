// Stand-in for the player library's string helpers.
package text

import java.util.Locale

object Strings {
    fun normalize(s: String?): String? = s?.uppercase(Locale.US)
}
