// Stand-in for the player library's constants, track group and parser exception.
package common

import java.io.IOException
import java.util.UUID

object Constants {
    val DEFAULT_UUID = UUID(0, 0)
    const val TIME_UNSET = -9223372036854775807L
}

class TrackGroup(val id: String)

class MalformedContentException(message: String?, cause: Throwable?) : IOException(message, cause)
