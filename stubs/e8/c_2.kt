// Stand-in for the RTSP library's header builder.
package e8

import com.google.common.collect.ImmutableListMultimap

class c_2 {
    /** Header values by standard name, in the order they were added. */
    @JvmField val headers = ImmutableListMultimap.builder<String, String>()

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

    private companion object {
        val SEPARATOR = Regex(":\\s?")
    }
}
