package com.obrevik.posv3.update

import java.net.InetAddress
import java.net.URL
import org.json.JSONObject

/**
 * The release manifest: one JSON object with the fields of [Release.toJson].
 */
internal object UpdateManifest {

    /**
     * The manifest's address. Updates are installed as the app itself, so they come only over
     * https; plain http is accepted only from this machine (a local stand-in server).
     */
    fun https(url: String): URL {
        val u = try { URL(url) } catch (e: Exception) { throw UpdateRefused("upd_err_manifest", url) }
        val local = u.protocol == "http" && runCatching { InetAddress.getByName(u.host).isLoopbackAddress }.getOrDefault(false)
        if (u.protocol != "https" && !local) throw UpdateRefused("upd_err_manifest", url)
        return u
    }

    /**
     * The release [text] describes, its APK address made absolute against [manifestUrl]. Refused
     * with upd_err_manifest when a field is missing or out of shape, and with upd_err_not_newer
     * when it is not newer than the [installed] version code.
     */
    fun read(text: String, manifestUrl: String, installed: Long): Release {
        val r = try {
            parse(JSONObject(text), URL(manifestUrl))
        } catch (e: UpdateRefused) {
            throw e
        } catch (e: Exception) {
            // Not JSON, a missing field, or an APK address that doesn't parse.
            throw UpdateRefused("upd_err_manifest", e.message)
        }
        if (r.versionCode <= installed) throw UpdateRefused("upd_err_not_newer")
        return r
    }

    /** The release the last check saved (as [Release.toJson]); null when none was or it no longer reads. */
    fun remembered(json: String?): Release? =
        json?.let { runCatching { parse(JSONObject(it), null) }.getOrNull() }

    private fun parse(o: JSONObject, home: URL?): Release {
        val apk = o.getString("apk")
        val r = Release(
            version = o.getString("version"),
            versionCode = o.getLong("versionCode"),
            apk = if (home != null) URL(home, apk).toString() else apk,
            sha256 = o.getString("sha256").lowercase(),
            size = o.getLong("size"),
            notes = o.optString("notes", ""),
            minAndroid = o.optInt("minAndroid", 0),
        )
        // A hash that isn't 64 hex digits, or an empty file, can never verify.
        if (!SHA256.matches(r.sha256) || r.size <= 0 || r.version.isBlank() || apk.isBlank())
            throw UpdateRefused("upd_err_manifest", "fields")
        return r
    }

    private val SHA256 = Regex("[0-9a-f]{64}")
}
