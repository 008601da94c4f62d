// Stand-in for the library's call-result callback and its result.
package callbacks

interface ResultCallback {
    fun onResult(result: CallResult)
    fun onEvent(event: Any?)
}

class CallResult(val data: Any?)
