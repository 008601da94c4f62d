// Stand-in for the webview plugin's result callback; it keeps the last result.
package callbacks

open class CallbackFunction(val kind: Int) : (Any?) -> Unit {
    @JvmField
    var last: Any? = null

    override fun invoke(result: Any?) {
        last = result
    }
}
