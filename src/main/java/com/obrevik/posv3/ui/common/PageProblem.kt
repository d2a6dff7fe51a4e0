package com.obrevik.posv3.ui.common

import com.obrevik.posv3.Words

/**
 * One mistake, returned to the caller.
 *
 * `title` is the short bold line; `fix` is the instruction; `detail` is the real reason underneath.
 * [message] flattens the lot for a one-line consumer.
 */
data class PageProblem(
    val title: String,
    val fix: String,
    val detail: String? = null,
    val kind: ProblemKind = ProblemKind.Plain,
    val again: Boolean = true,
) {
    /** The instruction, followed by the detail when there is one. */
    val message: String
        get() = buildString {
            append(fix)
            // A blank detail adds nothing, so the message never ends in a stray space or an empty
            // reason.
            val why = detail?.takeIf { it.isNotBlank() }
            if (why != null) {
                append(' ')
                append(Words.t("problem_detail", why))
            }
        }
}
