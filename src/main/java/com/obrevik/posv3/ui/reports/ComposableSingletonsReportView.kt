/*
 * Supplies fixed composable content for the report view: loading list items, button bodies pairing
 * an icon with a label, chip-sized icons and dialog titles. Each is an object field initialised
 * once that captures no state, so callers pass the same lambda instance into slots on every
 * recomposition. The receiver type matches the slot being filled: LazyItemScope for lazy list
 * items, RowScope for button content, and a plain lambda for icon and title slots.
 */
package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ButtonWords

object ComposableSingletonsReportView {
  /**
   * Both loading items make the same Loading() call, but they are separate instances, so changing
   * one leaves the other as it is.
   */
  internal val firstLoadingItem: @Composable LazyItemScope.() -> Unit = {
    Loading()
  }

  internal val secondLoadingItem: @Composable LazyItemScope.() -> Unit = {
    Loading()
  }

  internal val backToReportsButtonContent: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.AutoMirrored.Filled.ArrowBack, l("module_reports"))
  }

  /**
   * An icon with a null content description is treated as decorative and skipped by accessibility
   * services. It is sized to the Material 3 assist chip icon size.
   */
  internal val dateRangeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.DateRange,
        contentDescription = null,
        modifier = Modifier.size(AssistChipDefaults.IconSize)
    )
  }

  /**
   * This field, trailingDropDownIcon and columnsDropDownIcon draw the same arrow at the same size,
   * but they are separate fields, so each must be edited on its own.
   */
  internal val dateRangeDropDownIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.ArrowDropDown,
        contentDescription = null,
        modifier = Modifier.size(AssistChipDefaults.IconSize)
    )
  }

  internal val datePickConfirmContent: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.Check, Words.t("form_date_pick"))
  }

  internal val datePickCancelContent: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.Close, Words.t("cancel"))
  }

  /**
   * The padding is 24 dp at the start, 16 dp at the top and 12 dp at the end, with no gap below
   * the title.
   */
  internal val dateRangeTitle: @Composable () -> Unit = {
    Text(
        text = l("reports_date_range"),
        modifier = Modifier.padding(start = 24.dp, top = 16.dp, end = 12.dp, bottom = 0.dp)
    )
  }

  internal val scheduleIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Schedule,
        contentDescription = null,
        modifier = Modifier.size(AssistChipDefaults.IconSize)
    )
  }

  internal val timePickerTitle: @Composable () -> Unit = {
    Text(text = Words.t("cu_pick_time"))
  }

  /**
   * This uses the same icon and key as the date pick confirm button, but the time and date dialogs
   * do not share a field.
   */
  internal val timePickConfirmContent: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.Check, Words.t("form_date_pick"))
  }

  internal val timePickCancelContent: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.Close, Words.t("cancel"))
  }

  internal val trailingDropDownIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.ArrowDropDown,
        contentDescription = null,
        modifier = Modifier.size(AssistChipDefaults.IconSize)
    )
  }

  internal val sortIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.Sort,
        contentDescription = null,
        modifier = Modifier.size(AssistChipDefaults.IconSize)
    )
  }

  /**
   * With maxLines set to 1 the label stays on one line, and longer text is cut off by Text's
   * default clip overflow.
   */
  internal val columnsLabel: @Composable () -> Unit = {
    Text(
        text = l("tables_columns"),
        maxLines = 1
    )
  }

  internal val columnsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.ViewColumn,
        contentDescription = null,
        modifier = Modifier.size(AssistChipDefaults.IconSize)
    )
  }

  internal val columnsDropDownIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.ArrowDropDown,
        contentDescription = null,
        modifier = Modifier.size(AssistChipDefaults.IconSize)
    )
  }

  internal val closeButtonContent: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.Check, l("common_close"))
  }
}
