// Stand-in for the player library's time parsers.
package parser

import android.net.Uri
import loader.Parser
import util.Util
import java.io.InputStream

/** Kind 12 (the only kind used) reads one xs:dateTime line as epoch ms. */
class TimeParser(val kind: Int) : Parser {
    override fun parse(uri: Uri, input: InputStream): Any? = Util.parseDateTime(input.bufferedReader().readLine())
}
