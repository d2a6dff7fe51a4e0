package com.obrevik.posv3.ui.items

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.VatExemptBulk
import com.obrevik.posv3.ui.common.FormErrors

/** The open VAT bulk-adjust: its scope, choice, saving flag and errors. */
class VatBulkState(first: VatExemptBulk) {
    var form by mutableStateOf(first)
        private set

    var all by mutableStateOf(first.all)
    var choice by mutableStateOf(first.choice)
    var saving by mutableStateOf(false)
    var errors by mutableStateOf<FormErrors?>(null)

    init {
        draw(first)
    }

    /** Show [drawn]; its first error becomes the title, the rest the details. */
    fun draw(drawn: VatExemptBulk) {
        form = drawn
        // Scope and choice follow each drawn form, discarding local edits.
        all = drawn.all
        choice = drawn.choice
        // Messages are localized with the form's category, then deduplicated; none yields null.
        // Example: a, b, a gives title a, details [b].
        errors = drawn.errors.map { l(it, drawn.category) }.distinct()
            .let { found -> if (found.isEmpty()) null else FormErrors(found.first(), found.drop(1)) }
    }

    /** Whether there is anything to adjust: listed rows or a nonzero count of all. */
    val offered: Boolean get() = form.rows.isNotEmpty() || form.allCount > 0
}
