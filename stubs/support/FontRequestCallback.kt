// Stand-in for the support library's font request callback.
package support

import android.graphics.Typeface

abstract class FontRequestCallback {
    abstract fun onTypefaceReady(typeface: Typeface)

    companion object {
        /** Throws IllegalStateException when [condition] is false. */
        @JvmStatic
        fun check(condition: Boolean) = kotlin.check(condition)
    }
}
