// Stand-in for the library's provider that wraps a Context with a mode.
package providers

import android.content.Context

class ContextProvider(val context: Context, val kind: Int)
