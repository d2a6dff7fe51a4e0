package com.obrevik.posv3.ui.reports

import android.content.Context
import org.json.JSONObject

/**
 * English lines from the bundled words/server.json ("en" object), loaded once.
 */
internal object EnglishLines {
    /**
     * Volatile so the unlocked check in load and the read in of see the map once set.
     */
    @Volatile private var lines: Map<String, String>? = null

    fun load(context: Context) {
        if (lines != null) return
        synchronized(this) {
            // Re-checked under the lock so two racing first calls read the file only once.
            if (lines != null) return
            lines = try {
                val text = context.assets.open("words/server.json")
                    .bufferedReader().use { it.readText() }
                val en = JSONObject(text).optJSONObject("en")
                if (en == null) emptyMap() else buildMap {
                    val keys = en.keys()
                    while (keys.hasNext()) {
                        val k = keys.next()
                        put(k, en.getString(k))
                    }
                }
            } catch (e: Exception) {
                // A missing or broken file leaves no lines; lookups then give "".
                emptyMap()
            }
        }
    }

    /**
     * Before load runs, every key also gives "".
     */
    fun of(key: String): String = lines?.get(key) ?: ""
}
