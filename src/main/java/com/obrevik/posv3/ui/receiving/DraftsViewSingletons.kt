/*
 * Holds ready-made Compose content lambdas for the drafts receiving screens, each pairing an icon
 * or heading with a localized string looked up through Words. Each top-level val is built once, so
 * every read returns the same lambda instance. The receiver type fixes where each one can go:
 * RowScope ones fill button rows, LazyItemScope ones are lazy list items, and plain ones fill
 * unscoped slots.
 */
package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.register.IconWords

/**
 * The RowScope receiver lets this be passed straight as a button's row content, with IconWords
 * drawing the icon next to the text.
 */
val draftsTitleButton: @Composable RowScope.() -> Unit = {IconWords(Icons.AutoMirrored.Filled.List, Words.line("rpos_drafts_title"))}

val registerButton: @Composable RowScope.() -> Unit = {IconWords(Icons.AutoMirrored.Filled.ArrowBack,Words.line("receivings_register"))}

/**
 * Used as a lazy list item; the "drafts-empty" test tag lets UI tests find the empty state.
 */
val draftsEmptyState: @Composable LazyItemScope.() -> Unit = {EmptyState(Words.line("rpos_drafts_none_yet"),Icons.Filled.Inventory,testTag="drafts-empty")}

/**
 * Sized to AssistChipDefaults.IconSize to match chip icons; the null content description marks it
 * as decorative for accessibility services.
 */
val receiptIcon: @Composable () -> Unit = {Icon(Icons.Filled.Receipt, null, Modifier.size(AssistChipDefaults.IconSize))}

val linesHeading: @Composable LazyItemScope.() -> Unit = {Heading(Icons.AutoMirrored.Filled.ViewList,
    Words.line("rpos_drafts_lines_title"),
    Modifier.padding(top=4.dp))}

val noLinesText: @Composable LazyItemScope.() -> Unit = {Text(Words.line("rpos_drafts_no_lines"),
    style=MaterialTheme.typography.bodyMedium,
    color=MaterialTheme.colorScheme.onSurfaceVariant)}

val approveButton: @Composable RowScope.() -> Unit = {IconWords(Icons.Filled.Check,Words.line("rpos_drafts_approve"))}

val reasonText: @Composable () -> Unit = {Text(Words.line("rpos_drafts_reason"))}

/**
 * Kept to one line, cut with an ellipsis when the text is too long.
 */
val reasonExampleText: @Composable () -> Unit = {Text(Words.line("rpos_drafts_reason_example"), maxLines=1,
    overflow=TextOverflow.Ellipsis)}

val approveIcon: @Composable () -> Unit = {Icon(Icons.Filled.Check,null)}

val approveText: @Composable () -> Unit = {Text(Words.line("rpos_drafts_approve"))}

/**
 * Shows the same icon and string key as approveButton.
 */
val approveTextButton: @Composable RowScope.() -> Unit = {IconWords(Icons.Filled.Check, Words.line("rpos_drafts_approve"))}

/**
 * Reads its text through Words.t with a plain key, unlike the Words.line lookups above.
 */
val cancelButton: @Composable RowScope.() -> Unit = {IconWords(Icons.Filled.Close, Words.t("cancel"))}

/**
 * With no receiver, this fits any plain composable slot.
 */
val approveConfirmText: @Composable () -> Unit = {Text(Words.line("rpos_drafts_approve_confirm"))}
