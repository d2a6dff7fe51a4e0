package com.obrevik.posv3.ui.common

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A single-choice picker for a list. `narrows` marks one whose pick narrows
 * the rows rather than only reordering them.
 */
class ListPicker(
    val label: String,
    val icon: ImageVector,
    val options: List<Option<String>>,
    val chosen: String?,
    /** The test tag for the picker's controls. */
    val tag: String,
    val narrows: Boolean = false,
    val onChoose: (String) -> Unit
) {
    /** The same picker under the names part of the pages pass it by ([title], [selected], [testTag]/[keyword], [onSelect]). */
    constructor(
        title: String? = null,
        icon: ImageVector,
        options: List<Option<String>>,
        selected: String? = null,
        testTag: String? = null,
        keyword: String? = null,
        narrows: Boolean = false,
        label: String? = null,
        chosen: String? = null,
        tag: String? = null,
        onSelect: ((String) -> Unit)? = null,
        onChoose: ((String) -> Unit)? = null,
    ) : this(label ?: title.orEmpty(), icon, options, chosen ?: selected, tag ?: testTag ?: keyword.orEmpty(), narrows, onChoose ?: onSelect ?: {})
}
