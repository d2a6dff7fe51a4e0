package com.obrevik.posv3.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.ui.graphics.vector.ImageVector

/** A pending question: Yes runs [onYes]. */
data class Question(val title: String, val message: String, val yes: String, val yesIcon: ImageVector = Icons.Filled.Check, val danger: Boolean = false, val onYes: () -> Unit) {
    /** The same question under the names part of the pages pass it by (body/text/prompt, confirm/cta/commit...). */
    constructor(
        title: String,
        body: String? = null,
        confirm: String? = null,
        icon: ImageVector = Icons.Filled.Check,
        warn: Boolean = false,
        message: String? = null,
        text: String? = null,
        prompt: String? = null,
        yes: String? = null,
        cta: String? = null,
        confirmLabel: String? = null,
        confirmText: String? = null,
        commit: String? = null,
        commitIcon: ImageVector? = null,
        danger: Boolean = false,
        destructive: Boolean = false,
        isDestructive: Boolean = false,
        onConfirm: (() -> Unit)? = null,
        action: (() -> Unit)? = null,
        onYes: (() -> Unit)? = null,
    ) : this(
        title,
        message ?: body ?: text ?: prompt ?: "",
        yes ?: confirm ?: cta ?: confirmLabel ?: confirmText ?: commit ?: "",
        commitIcon ?: icon,
        danger || warn || destructive || isDestructive,
        onYes ?: onConfirm ?: action ?: {},
    )
}
