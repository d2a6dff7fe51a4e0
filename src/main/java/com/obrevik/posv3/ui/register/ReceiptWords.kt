package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.ReceiptCell
import com.obrevik.pos.core.ReceiptPart
import com.obrevik.posv3.Words

/**
 * Resolves a [ReceiptPart] or [ReceiptCell] to its text: a keyed part through
 * [Words] with its %1, %2… arguments filled in, otherwise its literal text.
 */
object ReceiptWords {
    fun of(part: ReceiptPart): String = when {
        // An empty key marks a literal part, so no lookup is done.
        part.key.isEmpty() -> part.text
        else -> {
            var text = Words.line(part.key)
            // Arguments are filled in index order, so argument 0 replaces %1.
            part.args.forEachIndexed { i, a -> text = text.replace("%${i + 1}", a) }
            text
        }
    }

    /**
     * Parts are joined with no separator.
     */
    fun of(cell: ReceiptCell): String = cell.parts.joinToString("") { of(it) }
}
