// Stand-in for the RTSP library's header builder, which also serves as a future's completer.
package e8

import com.google.common.collect.ImmutableListMultimap

class c_2 {
    /** Header values by standard name, in the order they were added. */
    @JvmField val headers = ImmutableListMultimap.builder<String, String>()

    /** The future this completer completes. */
    @JvmField var b: Any? = null

    constructor(kind: Int)

    constructor(userAgent: String, cSeq: Int, session: String?) {
        add("User-Agent", userAgent)
        add("CSeq", cSeq.toString())
        if (session != null) add("Session", session)
    }

    fun add(name: String, value: String): c_2 = apply {
        headers.put(d2.o.a(name.trim()), value.trim())
    }

    /** Adds each "Name: value" line; lines without ':' are skipped. */
    fun r(lines: List<String>): c_2 = apply {
        for (line in lines) {
            val parts = line.split(SEPARATOR, 2)
            if (parts.size == 2) add(parts[0], parts[1])
        }
    }

    fun I(t: Throwable) {
        (b as r.h_2<*>).setException(t)
    }

    private companion object {
        val SEPARATOR = Regex(":\\s?")
    }
}
