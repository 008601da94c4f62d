// Stand-in for the player library's RTSP message utilities.
package rtsp

import android.net.Uri
import android.util.Base64
import com.google.common.collect.ImmutableList
import common.MalformedContentException
import java.security.MessageDigest
import java.util.regex.Pattern

object RtspMessageUtil {
    @JvmField val REQUEST_LINE_PATTERN: Pattern = Pattern.compile("([A-Z_]+) (.*) RTSP/1\\.0")
    @JvmField val STATUS_LINE_PATTERN: Pattern = Pattern.compile("RTSP/1\\.0 (\\d+) (.+)")
    const val CRLF = "\r\n"

    private val METHODS = listOf(
        "ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE", "PLAY", "PLAY_NOTIFY", "RECORD",
        "REDIRECT", "SETUP", "SET_PARAMETER", "TEARDOWN",
    )
    private val SESSION = Pattern.compile("([\\w$\\-_.+]+)(?:;\\s?timeout=(\\d+))?")
    private val BASIC = Pattern.compile("Basic realm=\"([^\"]*)\"")
    private val DIGEST = Pattern.compile("Digest realm=\"([^\"]*)\",\\s?nonce=\"([^\"]*)\"(?:,\\s?opaque=\"([^\"]*)\")?")

    @JvmStatic
    fun toMethodString(method: Int): String = METHODS.getOrNull(method - 1) ?: throw IllegalStateException()

    /** The method's number, or 0 when unknown. */
    @JvmStatic
    fun parseMethodString(method: String): Int = METHODS.indexOf(method) + 1

    /**
     * An unknown method name is dropped from the list here, while the player library's parser
     * throws IllegalArgumentException on it.
     */
    @JvmStatic
    fun parsePublicHeader(publicHeader: String?): ImmutableList<Int> =
        if (publicHeader == null) ImmutableList.of()
        else ImmutableList.copyOf(publicHeader.split(Regex(",\\s?")).map(::parseMethodString).filter { it != 0 })

    @JvmStatic
    fun parseSessionHeader(header: String): SessionHeader {
        val m = SESSION.matcher(header)
        if (!m.matches()) throw MalformedContentException(header, null)
        return SessionHeader(m.group(2)?.let { it.toLong() * 1000 } ?: 60000L, m.group(1))
    }

    @JvmStatic
    fun parseUserInfo(uri: Uri): UserInfo? {
        val parts = uri.userInfo?.split(':', limit = 2)
        return if (parts?.size == 2) UserInfo(parts[0], parts[1]) else null
    }

    /** [uri] without the user info of its authority. */
    fun removeUserInfo(uri: Uri): Uri = uri.buildUpon().encodedAuthority(uri.encodedAuthority?.substringAfterLast('@')).build()

    @JvmStatic
    fun parseWWWAuthenticateHeader(header: String): AuthInfo {
        val basic = BASIC.matcher(header)
        if (basic.matches()) return AuthInfo(1, basic.group(1), "", "")
        val digest = DIGEST.matcher(header)
        if (digest.matches()) return AuthInfo(2, digest.group(1), digest.group(2), digest.group(3) ?: "")
        throw MalformedContentException("Invalid WWW-Authenticate header $header", null)
    }

    /** [ref] if it is absolute, otherwise [ref] appended to [base]'s path. */
    fun resolve(base: Uri, ref: String): Uri =
        Uri.parse(ref).takeIf { it.isAbsolute } ?: base.buildUpon().appendEncodedPath(ref).build()
}

class SessionHeader(@JvmField val timeoutMs: Long, @JvmField val sessionId: String)

class UserInfo(@JvmField val username: String, @JvmField val password: String)

/** A WWW-Authenticate challenge; [authenticationMechanism] is 1 for Basic and 2 for Digest. */
class AuthInfo(@JvmField val authenticationMechanism: Int, val realm: String, val nonce: String, val opaque: String) {
    fun header(user: UserInfo, method: Int, uri: Uri): String {
        if (authenticationMechanism == 1) {
            return "Basic " + Base64.encodeToString("${user.username}:${user.password}".toByteArray(), Base64.NO_WRAP)
        }
        val response = md5(md5("${user.username}:$realm:${user.password}") + ":$nonce:" + md5("${RtspMessageUtil.toMethodString(method)}:$uri"))
        val digest = "Digest username=\"${user.username}\", realm=\"$realm\", nonce=\"$nonce\", uri=\"$uri\", response=\"$response\""
        return if (opaque.isEmpty()) digest else "$digest, opaque=\"$opaque\""
    }

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
