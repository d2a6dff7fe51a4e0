package com.obrevik.posv3.update

import java.net.HttpURLConnection
import java.net.URL

/**
 * Opens the update server's connections. Open, so a test can answer without a network.
 */
open class UpdateNet(
    private val connectTimeout: Int = 15_000,
    private val readTimeout: Int = 30_000,
) {
    /**
     * A GET of [url], read relative to [home] (the manifest's address), so a manifest may name its
     * APK by a relative path. The answer must come from the same scheme as [home]: redirects are
     * followed only within it, which keeps an https manifest's files on https.
     */
    open fun get(url: String, home: URL, headers: Map<String, String>): HttpURLConnection {
        val target = URL(home, url)
        if (target.protocol != home.protocol) throw UpdateRefused("upd_err_server", target.protocol)
        val conn = target.openConnection() as HttpURLConnection
        conn.connectTimeout = connectTimeout
        conn.readTimeout = readTimeout
        // HttpURLConnection never follows a redirect to another scheme, so this keeps the scheme.
        conn.instanceFollowRedirects = true
        conn.requestMethod = "GET"
        headers.forEach { (name, value) -> conn.setRequestProperty(name, value) }
        return conn
    }
}
