// Stand-in for the player library's DASH manifest model.
package manifest

import android.net.Uri

class Manifest(
    val periods: List<Period>,
    val dynamic: Boolean = false,
    val publishTimeMs: Long = 0,
    val location: Uri? = null,
    val utcTiming: UtcTiming? = null,
) {
    fun getPeriod(index: Int) = periods[index]
}

class Period(val startMs: Long)

/** A UTC timing element: its scheme id URI and its value. */
class UtcTiming(val schemeIdUri: String?, val value: String?)
