/*
 * Looks up display text by key in three JSON assets (android, app, server), each holding an "en"
 * map and a "tl" map. load reads all three once under a lock, and until it runs every lookup
 * returns the key itself. Each lookup takes the Tagalog entry when tagalog is set and falls back
 * to English. t searches android, app, then server and fills "{0}"-style slots, while line and
 * format search server first.
 */
package com.obrevik.posv3

import android.content.Context
import org.json.JSONObject
import java.io.IOException
import java.util.Locale

object Words {
    @Volatile private var loaded = false
    /**
     * Starts true when the device language is "fil" or "tl". It is read on every lookup, so
     * changing it switches language immediately.
     */
    @Volatile var tagalog: Boolean = Locale.getDefault().language in setOf("fil", "tl")

    private var android = mapOf<String, String>() to mapOf<String, String>()
    private var app = mapOf<String, String>() to mapOf<String, String>()
    private var server = mapOf<String, String>() to mapOf<String, String>()

    fun load(context: Context) {
        if (loaded) return
        synchronized(this) {
            // This second check stops two threads that both passed the first check from reading
            // the assets twice.
            if (loaded) return
            android = read(context, "words/android.json")
            app = read(context, "words/app.json")
            server = read(context, "words/server.json")
            loaded = true
        }
    }

    private fun read(context: Context, path: String): Pair<Map<String, String>, Map<String, String>> {
        val text = try {
            context.assets.open(path).bufferedReader().use { it.readText() }
        } catch (_: IOException) {
            // A missing asset yields empty maps, so its keys fall through to the next source or to
            // the key itself.
            return (mapOf<String, String>() to mapOf<String, String>())
        }
        val json = JSONObject(text)
        return (readMap(json, "en") to readMap(json, "tl"))
    }

    private fun readMap(json: JSONObject, lang: String): Map<String, String> {
        val obj = json.optJSONObject(lang) ?: return mapOf()
        val out = mutableMapOf<String, String>()
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            out[key] = obj.getString(key)
        }
        return out
    }

    /**
     * If tagalog is on but the key exists only in English, the English text is returned rather
     * than null.
     */
    private fun line(source: Pair<Map<String, String>, Map<String, String>>, key: String): String? =
        (if (tagalog) source.second[key] else null) ?: source.first[key]

    fun t(key: String, vararg args: Any?): String {
        var out = line(android, key) ?: line(app, key) ?: line(server, key) ?: key
        // For example, t("k", 5, null) on "{0} of {1}" gives "5 of ".
        args.forEachIndexed { i, arg -> out = out.replace("{$i}", arg?.toString() ?: "") }
        return out
    }

    /**
     * True only when the server asset defines the key in both languages.
     */
    fun has(key: String): Boolean = key in server.first && key in server.second

    fun line(key: String): String =
        line(server, key) ?: line(android, key) ?: line(app, key) ?: key

    fun hasOwn(key: String): Boolean = key in android.first || key in app.first

    fun label(key: String?, otherwise: String): String = when {
        key == null -> otherwise
        has(key) -> line(key)
        key.startsWith("free_") && hasOwn(key) -> t(key)
        else -> otherwise
    }

    fun braces(line: String, args: List<String>): String {
        var out = line
        args.forEachIndexed { i, arg -> out = out.replace("{$i}", arg) }
        return out
    }

    fun format(key: String, args: List<String>, suffix: String? = null): String {
        var out = line(key)
        // Each "%1"-style slot takes args[i], which is itself translated when has(args[i]) holds.
        // Any "{0}" slots then get the raw args.
        args.forEachIndexed { i, arg -> out = out.replace("%${i + 1}", if (has(arg)) line(arg) else arg) }
        if (out.contains("{0}")) out = braces(out, args)
        return out + (suffix ?: "")
    }
}
