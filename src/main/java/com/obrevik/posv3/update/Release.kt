/*
 * Describes one published update, including its APK location, expected SHA-256, size and minimum
 * Android level, and serialises it to JSON.
 */
package com.obrevik.posv3.update

import org.json.JSONObject

data class Release(
    val version: String,
    val versionCode: Long,
    val apk: String,
    val sha256: String,
    val size: Long,
    val notes: String = "",
    val minAndroid: Int = 0,
) {
    /**
     * Every field is written, defaults included.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("version", version)
        .put("versionCode", versionCode)
        .put("apk", apk)
        .put("sha256", sha256)
        .put("size", size)
        .put("notes", notes)
        .put("minAndroid", minAndroid)
}
