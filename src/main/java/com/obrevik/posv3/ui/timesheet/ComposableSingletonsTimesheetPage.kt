/*
 * Holds five composable lambdas for the timesheet page in reassignable fields, each with a
 * read-only property that reads its field on every access. Two draw decorative icons, a date range
 * and a dropdown arrow, sized to the assist-chip icon size. Two supply confirm and cancel button
 * content that needs a RowScope receiver. One draws a padded from–to heading built from localized
 * labels.
 */
package com.obrevik.posv3.ui.timesheet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.ModuleWords

object ComposableSingletonsTimesheetPage {
    /**
     * The content description is null, so accessibility services skip this icon. Its size matches
     * the standard assist chip icon.
     */
    @JvmField
    @Suppress("ktlint:standard:backing-property-naming")
    var `lambda-916228452`: @Composable () -> Unit = {
        Icon(
            Icons.Filled.DateRange,
            contentDescription = null,
            modifier = Modifier.size(AssistChipDefaults.IconSize),
        )
    }

    @JvmField
    @Suppress("ktlint:standard:backing-property-naming")
    var `lambda-442202469`: @Composable () -> Unit = {
        Icon(
            Icons.Filled.ArrowDropDown,
            contentDescription = null,
            modifier = Modifier.size(AssistChipDefaults.IconSize),
        )
    }

    /**
     * Shares its icon and label choice with the fix form's confirm lambda, but is held in a
     * separate field that can be reassigned on its own.
     */
    @JvmField @Suppress("ktlint:standard:backing-property-naming")
    var `lambda-973084376`: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Check, Words.t("form_date_pick"))
    }

    @JvmField @Suppress("ktlint:standard:backing-property-naming")
    var `lambda-923895082`: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Close, Words.t("cancel"))
    }

    /**
     * Joins the two localized labels with a spaced en dash. Bottom padding is zero, so the heading
     * adds no space below itself.
     */
    @JvmField @Suppress("ktlint:standard:backing-property-naming")
    var `lambda-1351650864`: @Composable () -> Unit = {
        Text(
            ModuleWords.l("rpos_timesheet_from") +
                " – " + ModuleWords.l("rpos_timesheet_to"),
            Modifier.padding(start = 24.dp, top = 16.dp, end = 12.dp, bottom = 0.dp),
        )
    }

    /**
     * Each getter returns the field's current value, so a reassigned lambda is what callers
     * receive next.
     */
    val lambda916228452App: @Composable () -> Unit
        get() = `lambda-916228452`

    val lambda442202469App: @Composable () -> Unit
        get() = `lambda-442202469`

    val lambdaNeg973084376App: @Composable RowScope.() -> Unit
        get() = `lambda-973084376`

    val lambda923895082App: @Composable RowScope.() -> Unit
        get() = `lambda-923895082`

    val lambda1351650864App: @Composable () -> Unit
        get() = `lambda-1351650864`
}
