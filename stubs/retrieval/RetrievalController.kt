// Stand-in for the library's retrieval call controller.
package retrieval

import callbacks.ResultCallback

class RetrievalController(private val callback: ResultCallback) {
    fun callback() = callback
}
