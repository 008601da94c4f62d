// Stand-in for the player library's I/O exception (RTSP and manifest errors).
package androidx.datastore.preferences.protobuf

import java.io.IOException

open class k_2 : IOException {
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause)
}
