/*
 * Holds a form's action button as plain data: label, icon (save by default), enabled flag,
 * optional tag and click handler.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The secondary constructor picks the first non-null alias: tag, then testTag, sendTag,
 * description; onClick, then action, onPressed, else a no-op.
 */
class FormButton(
    val label: String,
    val icon: ImageVector = Icons.Filled.Save,
    val enabled: Boolean = true,
    val tag: String? = null,
    val onClick: () -> Unit,
) {
    /** The same button under the names part of the editors pass it by ([testTag], [action]...). */
    constructor(
        label: String,
        icon: ImageVector = Icons.Filled.Save,
        enabled: Boolean = true,
        testTag: String? = null,
        sendTag: String? = null,
        description: String? = null,
        action: (() -> Unit)? = null,
        onPressed: (() -> Unit)? = null,
        tag: String? = null,
        onClick: (() -> Unit)? = null,
    ) : this(label, icon, enabled, tag ?: testTag ?: sendTag ?: description, onClick ?: action ?: onPressed ?: {})
}
