// Stand-in for the player library's Util date parsing and msToUs.
package util

import common.Constants.TIME_UNSET
import common.MalformedContentException
import java.time.OffsetDateTime

object Util {
    private val ZONE = Regex("(Z|[+-]\\d\\d:\\d\\d)$")

    /** xs:dateTime (optional fraction; Z, an offset, or none for UTC) as epoch ms. */
    @JvmStatic
    fun parseDateTime(value: String?): Long = try {
        OffsetDateTime.parse(if (ZONE.containsMatchIn(value!!)) value else value + "Z").toInstant().toEpochMilli()
    } catch (e: RuntimeException) {
        throw MalformedContentException("Invalid date/time format: $value", e)
    }

    /** Milliseconds to microseconds; the unset and end-of-source markers pass through. */
    @JvmStatic
    fun msToUs(ms: Long): Long = if (ms == TIME_UNSET || ms == Long.MIN_VALUE) ms else ms * 1000
}
