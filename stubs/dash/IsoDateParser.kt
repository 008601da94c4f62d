// Stand-in for the player library's ISO-8601 time parser.
package dash

import android.net.Uri
import common.MalformedContentException
import loader.Parser
import java.io.InputStream
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException

/** Reads one ISO-8601 line with a zone (Z or an offset) as epoch ms. */
class IsoDateParser : Parser {
    override fun parse(uri: Uri, input: InputStream): Any? {
        val line = input.bufferedReader().readLine()
        try {
            return OffsetDateTime.parse(line).toInstant().toEpochMilli()
        } catch (e: DateTimeParseException) {
            throw MalformedContentException(line, e)
        }
    }
}
