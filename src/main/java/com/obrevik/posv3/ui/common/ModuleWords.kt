package com.obrevik.posv3.ui.common

import com.obrevik.pos.core.WordPart
import com.obrevik.posv3.Words

/** Looks up word keys in the current language and fills in their arguments. */
object ModuleWords {
    fun l(key: String): String = Words.line(key)

    /** Key with substitutions: `{0}`-style, numbered (`%1`, `%2`...) or sequential (`%s`). */
    fun l(key: String, args: List<String>): String {
        var line = l(key)
        // With no args the line is returned raw, placeholders included.
        if (args.isEmpty()) return line
        return when {
            line.contains("{0}") -> Words.braces(line, args)
            !numbered.containsMatchIn(line) -> {
                // Each arg fills the leftmost `%s` still left; spare args are dropped and missing
                // ones leave `%s` in place.
                args.forEach { line = line.replaceFirst("%s", it) }
                line
            }
            // Replaced from the highest number down.
            else -> {
                // Going down means `%12` is filled before `%1` could take its first two
                // characters.
                for (i in args.indices.reversed()) line = line.replace("%${i + 1}", args[i])
                line
            }
        }
    }

    private val numbered = Regex("%[1-9]")

    fun l(key: String, vararg args: String): String = l(key, args.toList())

    /** Joins the parts: keyed parts are looked up with their args, the rest pass through as text. */
    fun said(parts: List<WordPart>): String =
        parts.joinToString("") { p -> if (p.key.isNotEmpty()) l(p.key, p.args) else p.text }

    /** Args containing '_' are treated as keys and looked up before they are filled in. */
    fun people(key: String, args: List<String>): String =
        l(key, args.map { if (it.contains('_')) l(it) else it })

    /** Args given as word parts are looked up (keys with their own args) before they are filled in. */
    fun worded(key: String, args: List<WordPart>): String {
        val parts = args.map { p -> if (p.key.isNotEmpty()) l(p.key, p.args) else p.text }
        return l(key, parts)
    }

    /** Like [worded], but keyed args are looked up without args and, unless they open the line, get a
     *  lowercase first letter when they start with a capitalized word not followed by another capital. */
    fun catalogue(key: String, args: List<WordPart>): String {
        // The raw frame is read only to test whether an arg opens it.
        val frame = l(key)
        val parts = args.mapIndexed { i, p ->
            when {
                p.key.isEmpty() -> p.text
                // The arg opens the line: its case stays.
                frame.startsWith("%${i + 1}") || frame.startsWith("{$i}") ||
                    (i == 0 && frame.startsWith("%s")) -> l(p.key)
                // "Table name" becomes "table name", while "VAT" and "New York" keep their case.
                Regex("^\\p{Lu}\\p{Ll}").containsMatchIn(l(p.key)) &&
                    !Regex("^\\S+\\s+\\p{Lu}").containsMatchIn(l(p.key)) ->
                    l(p.key).replaceFirstChar { it.lowercase() }
                else -> l(p.key)
            }
        }
        return l(key, parts)
    }

    /** Fills `{0}`, `{1}`... with the args in their order. */
    fun braces(key: String, vararg args: Any): String {
        var line = l(key)
        args.forEachIndexed { i, a -> line = line.replace("{$i}", a.toString()) }
        return line
    }

    /** Marks a form label as required: "Label *". */
    fun required(label: String): String = "$label *"
}
