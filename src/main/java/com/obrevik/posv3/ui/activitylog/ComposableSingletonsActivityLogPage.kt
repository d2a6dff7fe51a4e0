/*
 * Holds the activity log page's reusable button contents, icons and a title as composable lambdas
 * stored in vals of one object. Each lambda is created once, when the object initializes, so every
 * caller gets the same instance instead of a new lambda on each recomposition. Most labels come
 * from Words.t, but two call l and the CSV label is fixed text.
 */
package com.obrevik.posv3.ui.activitylog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.FilterAltOff
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ButtonWords

// Shared composable content of the activity log page's buttons, icons and titles.
internal object ComposableSingletonsActivityLogPage {
    /**
     * RowScope is the receiver so this can be passed straight into a material3 button's content
     * slot, as can the other RowScope values below.
     */
    val csvButtonContent: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Download, "CSV")
    }

    /**
     * Given a content description because screen readers skip icons whose description is null, as
     * happens with the next three icons.
     */
    val clearIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = l("rpos_table_clear"))
    }

    val searchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Search, contentDescription = null)
    }

    /**
     * This icon and the dropdown icon are sized to AssistChipDefaults.IconSize, so they match
     * material3's default chip icon size.
     */
    val dateRangeIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.DateRange, contentDescription = null, modifier = Modifier.size(AssistChipDefaults.IconSize))
    }

    val dropDownIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null, modifier = Modifier.size(AssistChipDefaults.IconSize))
    }

    val pickDateButtonContent: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Check, Words.t("form_date_pick"))
    }

    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Close, Words.t("cancel"))
    }

    /**
     * Only start, top and end padding are set, so whatever sits below the title touches it
     * directly.
     */
    val datesTitle: @Composable () -> Unit = {
        Text(text = Words.t("items_dates"), modifier = Modifier.padding(
            start = 24.dp,
            top = 16.dp,
            end = 12.dp))
    }

    val clearFiltersButtonContent: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.FilterAltOff, l("rpos_table_clear"))
    }

    /**
     * AutoMirrored arrows flip in right-to-left layouts, so back and next keep pointing toward the
     * start and end edges.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = Words.t("back"))
    }

    val nextIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = Words.t("next"))
    }
}
