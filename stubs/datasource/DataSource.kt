// Stand-in for the player library's URL data source and its exceptions.
package datasource

import android.net.Uri
import java.io.IOException
import java.io.InputStream
import java.net.URL

/** Reads a URI (file:, http:, ...) whole, keeping the final URI, the response headers and the byte count. */
class DataSource {
    var lastUri: Uri? = null
    var lastResponseHeaders: Map<String, List<String>> = emptyMap()
    var bytesLoaded = 0L

    fun open(uri: Uri): InputStream {
        val connection = URL(uri.toString()).openConnection()
        val bytes = connection.getInputStream().use { it.readBytes() }
        lastUri = Uri.parse(connection.url.toString())
        lastResponseHeaders = connection.headerFields.filterKeys { it != null }
        bytesLoaded += bytes.size
        return bytes.inputStream()
    }
}

class DataSourceException(val reason: Int) : IOException("Data source error $reason")

class BlockedRequestException(message: String?) : IOException(message)
