// Stand-in for the player library's loader: callback, loadable chunk and load error actions.
package loader

import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import common.Constants
import datasource.DataSource
import java.io.IOException
import java.io.InputStream

interface LoaderCallback {
    fun onLoadStarted(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, retryCount: Int)
    fun onLoadCompleted(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long)
    fun onLoadCanceled(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean)
    fun onLoadError(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, error: IOException, errorCount: Int): LoadErrorAction
}

interface Loadable {
    @Throws(IOException::class)
    fun load()
}

fun interface Parser {
    fun parse(uri: Uri, input: InputStream): Any?
}

class DataSpec(val uri: Uri)

/** Loads [uri] through [dataSource] and keeps what [parser] makes of it in [result]. */
class Chunk(val dataSource: DataSource, uri: Uri, val type: Int, private val parser: Parser) : Loadable {
    val dataSpec = DataSpec(uri)
    @Volatile var result: Any? = null

    @Throws(IOException::class)
    override fun load() {
        result = dataSource.open(dataSpec.uri).use { parser.parse(dataSpec.uri, it) }
    }
}

/** Type 0 or 1 retries after [retryDelayMs]; 2 and 3 do not. */
class LoadErrorAction(val type: Int, val retryDelayMs: Long, val resetErrorCount: Boolean) {
    fun isRetry() = type == 0 || type == 1
}

object Loader {
    val FATAL_ERROR = LoadErrorAction(3, Constants.TIME_UNSET, false)

    /** Loads on the calling thread; a retry the callback asks for is posted to [handler]. */
    fun startLoading(loadable: Loadable, callback: LoaderCallback, handler: Handler, errorCount: Int) {
        val start = SystemClock.elapsedRealtime()
        callback.onLoadStarted(loadable, start, 0, errorCount)
        try {
            loadable.load()
        } catch (e: IOException) {
            val now = SystemClock.elapsedRealtime()
            val action = callback.onLoadError(loadable, now, now - start, e, errorCount + 1)
            if (action.isRetry()) handler.postDelayed({ startLoading(loadable, callback, handler, errorCount + 1) }, action.retryDelayMs)
            return
        }
        val now = SystemClock.elapsedRealtime()
        callback.onLoadCompleted(loadable, now, now - start)
    }
}

class UnexpectedLoadException(cause: Throwable) : IOException(cause)

fun interface LoadErrorPolicy {
    fun retryLimit(dataType: Int): Int
}
