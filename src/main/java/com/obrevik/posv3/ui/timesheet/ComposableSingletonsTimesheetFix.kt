/*
 * Holds three composable lambdas in reassignable fields: a schedule icon labelled with the
 * timesheet-time text, plus confirm and cancel button content for a date-pick row. Each field has
 * a read-only property that reads the field on every access. Because of that, assigning a new
 * lambda to a field changes what every later reader gets.
 */
package com.obrevik.posv3.ui.timesheet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.ModuleWords

object ComposableSingletonsTimesheetFix {
    @JvmField
    @Suppress("ktlint:standard:backing-property-naming")
    var `lambda-1727899889`: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            Icons.Filled.Schedule,
            ModuleWords.l("rpos_timesheet_time"),
        )
    }

    /**
     * Takes a RowScope receiver, so it can only be invoked inside a row scope, such as a button
     * slot.
     */
    @JvmField
    @Suppress("ktlint:standard:backing-property-naming")
    var `lambda-322898167`: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Check, Words.t("form_date_pick"))
    }

    @JvmField
    @Suppress("ktlint:standard:backing-property-naming")
    var `lambda-1464971655`: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Close, Words.t("cancel"))
    }

    /**
     * Reads the field each time rather than caching it, so a reassignment shows up on the next
     * read.
     */
    val lambda1727899889App: @Composable () -> Unit
        get() = `lambda-1727899889`

    val lambda322898167App: @Composable RowScope.() -> Unit
        get() = `lambda-322898167`

    val lambdaNeg1464971655App: @Composable RowScope.() -> Unit
        get() = `lambda-1464971655`
}
