/*
 * Turns typed text into a canonical shop root link and probes it to see whether a matching shop
 * server answers there. normalize either returns the root or returns a reason key. check sends a
 * GET for that root plus "login" on the IO dispatcher and maps the status or failure to a
 * LinkResult. For a 2xx page, shopName reads the title and an update meta tag to pick a display
 * name, with htmlDecode undoing entities first.
 */
package com.obrevik.posv3.shop.sync

import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

object ShopLink {

    const val USER_AGENT = "RadiancePos-Android/1.0.0"
    const val TIMEOUT_MS = 30_000

    private val LOCAL = setOf("", "localhost", "10.0.2.2")
    private val TITLE = Regex("<title>(.*?)</title>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
    private val MARK = Regex("<meta\\s+name=\"rpos-update\"", RegexOption.IGNORE_CASE)

    /**
     * As written every host gets false, so a host without a dot is rejected below, and so is any
     * http link.
     */
    fun cleartextAllowed(host: String): Boolean = false

    fun normalize(typed: String): Pair<String?, String?> {
        val trimmed = typed.trim()
        if (trimmed.isEmpty()) return null to "link_empty"
        val text = if ("://" in trimmed) trimmed else "https://$trimmed"
        val uri = try {
            URI(text)
        } catch (e: Exception) {
            return null to "link_not_a_link"
        }
        val host = uri.host
        if (!uri.isAbsolute || host.isNullOrEmpty() ||
            ('.' !in host && !cleartextAllowed(host))
        ) {
            return null to "link_not_a_link"
        }
        val scheme = uri.scheme.lowercase()
        if (scheme != "https" && (scheme != "http" || !cleartextAllowed(host))) {
            return null to "link_not_https"
        }
        // Only the first non-empty path segment is kept as the shop part, so a bare host or a "/"
        // path has none.
        val part = uri.rawPath.orEmpty().split(*charArrayOf('/')).firstOrNull { it.isNotEmpty() }
            ?: return null to "link_no_shop_part"
        return "$scheme://${uri.rawAuthority}/$part/" to null
    }

    suspend fun check(typed: String): LinkResult {
        val (link, reason) = normalize(typed)
        if (link == null) return LinkResult.Invalid(reason!!)
        // runInterruptible lets coroutine cancellation interrupt the blocking connection on its IO
        // thread.
        return runInterruptible(Dispatchers.IO) {
            val conn = URL(link + "login").openConnection() as HttpURLConnection
            try {
                OfficeTrust.apply(conn)
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                conn.instanceFollowRedirects = true
                conn.setRequestProperty("User-Agent", USER_AGENT)
                when (val code = conn.responseCode) {
                    404 -> LinkResult.NoShop
                    !in 200..299 -> LinkResult.ServerError(code)
                    else -> {
                        val body = conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                        val name = shopName(body)
                        if (name != null) LinkResult.Found(link, name) else LinkResult.NotRadiance
                    }
                }
            } catch (e: SocketTimeoutException) {
                // Caught before IOException because a socket timeout is a subclass of it and would
                // otherwise be reported as offline.
                LinkResult.TimedOut
            } catch (e: IOException) {
                LinkResult.Offline
            } finally {
                conn.disconnect()
            }
        }
    }

    /**
     * Splits the title on "|". "Acme | Radiance POS" yields "Acme" and "A | B | POS" yields "A |
     * B". Without such a part, a page with the rpos-update meta tag yields the first part of a
     * multi-part title and otherwise "Radiance POS". A page with neither gives null.
     */
    fun shopName(page: String): String? {
        val title = TITLE.find(page)?.groupValues?.get(1)
        val parts = title
            ?.let { htmlDecode(it).replace('\u00a0', ' ') }
            ?.split(*charArrayOf('|'))
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            .orEmpty()
        val shared = parts.indexOfFirst { it == "Radiance POS" || it == "POS" }
        val marked = MARK.containsMatchIn(page)
        if (shared < 0 && !marked) return null
        return when {
            shared > 0 -> parts.subList(0, shared).joinToString(" | ")
            shared < 0 && parts.size > 1 -> parts.first()
            else -> "Radiance POS"
        }
    }

    private fun htmlDecode(text: String): String {
        var s = text.replace("&lt;", "<").replace("&gt;", ">")
            .replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'")
            .replace("&nbsp;", " ")
        // Decimal or hex numeric entities become their characters; digits that don't parse in the
        // chosen radix leave the entity as it stands.
        s = Regex("&#([xX]?)([0-9a-fA-F]+);").replace(s) { m ->
            val code = m.groupValues[2].toIntOrNull(if (m.groupValues[1].isEmpty()) 10 else 16)
            if (code == null) m.value else String(Character.toChars(code))
        }
        // Decoded last so "&amp;lt;" ends as "&lt;" instead of being decoded twice into "<".
        s = s.replace("&amp;", "&")
        return s
    }
}
