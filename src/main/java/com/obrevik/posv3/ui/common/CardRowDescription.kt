/*
 * Semantics block that sets the row's accessibility content description to the title rowTitle
 * computes for that row.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal class CardRowDescription(private val rowTitle: (Any?) -> String, private val row: Any?) :
    (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = rowTitle(row)
    }
}
