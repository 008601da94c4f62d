// Stand-in for the webview plugin's reply callback of a strong-reference release.
package values

import android.util.Log

/** Kind 1 (the only one used): logs a failed release of [identifier]. */
class ReleaseRequest(val kind: Int, val identifier: Long) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {
        if (result.isFailure) Log.e("InstanceManager", "Failed to remove Dart strong reference with identifier: $identifier")
    }
}
