// Stand-in for the player library's parser exception.
package k1

import java.io.IOException

class i0_2(message: String?, cause: Throwable?) : IOException(message, cause) {
    companion object {
        @JvmStatic
        fun b(message: String?, cause: Throwable?) = i0_2(message, cause)
    }
}
