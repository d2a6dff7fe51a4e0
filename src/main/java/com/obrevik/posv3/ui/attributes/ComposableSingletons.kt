/*
 * Holds composable lambdas for the attributes list page and the attribute editor as object fields,
 * so each one is created once and the same instance is passed wherever it is used.
 */
package com.obrevik.posv3.ui.attributes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable

import com.obrevik.pos.core.AttributeListRow
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.InfoBar

// Composable lambdas used by the attributes list page.
internal object ComposableSingletons {
    /**
     * Shows one list row through AttributeCard and fits any slot that takes an AttributeListRow.
     */
    val attributeCard: @Composable (AttributeListRow) -> Unit = { AttributeCard(it) }

    val systemOnlyNote: @Composable () -> Unit = {
        InfoBar(BarTone.Info, l("common_system_only_note"), tag = "AttributesSystemOnly")
    }
}

// Composable lambdas used by the attribute editor.
internal object AttributeEditorSingletons {
    /**
     * The RowScope receiver means it can only be invoked from row content, such as a button's
     * content slot.
     */
    val addValueLabel: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Add, l("rpos_catalogue_add_value"))
    }
}
