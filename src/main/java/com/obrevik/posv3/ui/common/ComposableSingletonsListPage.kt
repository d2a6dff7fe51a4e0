/*
 * Collects shared icon and button contents for a list page. These cover search and clear icons,
 * small chip icons, selection-mode toggles, a close button and back and next arrows. Each value is
 * created once with the object and passed as slot content, so recomposition reuses the same
 * lambda. Chip icons take their size from the Material 3 chip defaults, so they match the spacing
 * the chip reserves for an icon.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.obrevik.posv3.Words

object ComposableSingletonsListPageKt {
    /**
     * Emits no UI, for slots that need a non-null composable but should show nothing.
     */
    val listPageEmpty: @Composable () -> Unit =
        @Composable {
            // Draws nothing.
        }

    val listPageClearIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Filled.Close, ModuleWords.l("rpos_table_clear"))
        }

    val listPageSearchIcon: @Composable () -> Unit =
        @Composable {
            // The null description leaves the search icon out of the accessibility tree.
            Icon(Icons.Filled.Search, contentDescription = null)
        }

    val listPageAssistChipDropDownIcon: @Composable () -> Unit =
        @Composable {
            // Assist chips use AssistChipDefaults.IconSize, while the filter chip icons below use
            // FilterChipDefaults.IconSize.
            Icon(Icons.Filled.ArrowDropDown, null, Modifier.size(AssistChipDefaults.IconSize))
        }

    val listPageFilterChipInventoryIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Filled.Inventory2, null, Modifier.size(FilterChipDefaults.IconSize))
        }

    val listPageFilterChipDropDownIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Filled.ArrowDropDown, null, Modifier.size(FilterChipDefaults.IconSize))
        }

    val listPageFilterChipCheckIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Filled.Check, null, Modifier.size(FilterChipDefaults.IconSize))
        }

    val listPageFilterChipListIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Filled.FilterList, null, Modifier.size(FilterChipDefaults.IconSize))
        }

    val listPageFilterChipDropDownIconAlt: @Composable () -> Unit =
        @Composable {
            // Draws the same as listPageFilterChipDropDownIcon.
            Icon(Icons.Filled.ArrowDropDown, null, Modifier.size(FilterChipDefaults.IconSize))
        }

    val listPageSelectDoneIcon: @Composable () -> Unit =
        @Composable {
            // Shows a close mark, not a check, for leaving selection mode; its description comes
            // from the list_select_done key.
            Icon(Icons.Filled.Close, contentDescription = Words.t("list_select_done"))
        }

    val listPageSelectIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Filled.Checklist, contentDescription = Words.t("list_select"))
        }

    val listPageCheckCloseButton: @Composable RowScope.() -> Unit =
        @Composable {
            // Pairs a check mark icon with the common_close label, unlike the close icons
            // elsewhere, which use the Close glyph.
            ButtonWords(Icons.Filled.Check, ModuleWords.l("common_close"))
        }

    val listPageBackIcon: @Composable () -> Unit =
        @Composable {
            // AutoMirrored arrows flip in right-to-left layouts, so back still points toward the
            // start edge.
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = Words.t("back"))
        }

    val listPageNextIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = Words.t("next"))
        }

}
