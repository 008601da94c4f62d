// Stand-in for the credential library's prompt request.
package prompt

import selection.ErrorCallback

class PromptRequest(private val callback: ErrorCallback) {
    fun callback() = callback
}
