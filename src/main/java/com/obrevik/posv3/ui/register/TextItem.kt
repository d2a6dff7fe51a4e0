package com.obrevik.posv3.ui.register

/**
 * One line split into a label and a trailing amount, as in
 * "Product Price 120": label, then amount. A line whose last word
 * has no digit is only a label.
 */
internal data class TextItem(val label: String, val amount: String) {
    companion object {
        fun of(text: String): TextItem {
            val cut = text.lastIndexOf(' ')
            // cut > 0 rejects both no space (-1) and a leading space, so "Total 120" splits into
            // ("Total", "120") but "Total due" stays whole.
            if (cut > 0 && text.substring(cut + 1).any(Char::isDigit)) {
                return TextItem(text.substring(0, cut), text.substring(cut + 1))
            }
            return TextItem(text, "")
        }
    }
}
