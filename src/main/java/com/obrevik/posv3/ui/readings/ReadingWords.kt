package com.obrevik.posv3.ui.readings

import com.obrevik.pos.core.ReadingNote
import com.obrevik.pos.core.WordPart
import com.obrevik.posv3.ui.common.ModuleWords

/**
 * Renders the words produced by the cash-up engine, filling their arguments
 * into module labels.
 */
internal object ReadingWords {

    /** `%1`, `%2`: bare numbered placeholders. */
    private val bare = Regex("""%[1-9][0-9]?(?!\$)""")
    private val numbered = Regex("""%[1-9][0-9]?\$""")
    private val bareNumber = Regex("""%([1-9][0-9]?)""")

    /** `%s`, `%d`, their positional forms such as `%1$s`, and `%%`. */
    private val printf =
        Regex("""%(?:([1-9][0-9]*)\$)?([sd%])""")

    /**
     * Fills [line] in whichever placeholder style it is written in: bare
     * `%1` or printf style. A printf line that asks for more arguments than
     * given is returned unfilled.
     */
    fun fill(line: String, args: List<String>): String {
        if (args.isEmpty()) return line

        if (bare.containsMatchIn(line) && !numbered.containsMatchIn(line)) {
            return bareNumber.replace(line) { hit ->
                val index = hit.groupValues[1].toInt() - 1
                // A placeholder without an argument is left as it is.
                args.getOrElse(index) { hit.value }
            }
        }

        var next = 0
        var overflow = false
        val filled = printf.replace(line) { hit ->
            if (hit.groupValues[2] == "%") return@replace "%"

            val position = hit.groupValues[1]
            val index = if (position.isNotEmpty()) {
                position.toInt() - 1
            } else {
                next++ // an unnumbered specifier takes the next argument
            }
            if (index in args.indices) args[index]
            else {
                // Too few arguments: the whole line is returned unfilled.
                overflow = true
                hit.value
            }
        }
        return if (overflow) line else filled
    }

    /** A module label, filled with [args]. */
    fun line(key: String, vararg args: String): String =
        fill(ModuleWords.l(key), args.toList())

    /** One part of the engine's output. */
    fun said(part: WordPart): String =
        if (part.key.isNotEmpty()) fill(ModuleWords.l(part.key), part.args) else part.text

    fun said(parts: List<WordPart>): String = parts.joinToString("") { said(it) }

    /**
     * One reading note. Its labels, joined, are inserted among the arguments
     * at position [ReadingNote.labelsAt] when that is set.
     */
    fun note(note: ReadingNote): String {
        val args = note.words.args.toMutableList()
        if (note.labelsAt > 0) {
            val labels = note.labels.joinToString(", ") { ModuleWords.l(it) }
            args.add(minOf(args.size.toLong(), note.labelsAt - 1).toInt(), labels)
        }
        return if (note.words.key.isNotEmpty()) fill(ModuleWords.l(note.words.key), args)
        else note.words.text
    }
}
