/*
 * Holds the fixed composable slots for the cashups history screen: reading buttons, the search
 * field label and icons, filter chip icons, delete and restore actions, selection-mode icons and
 * paging arrows. None of them captures state, so each is created once and reused across
 * recompositions. The receiver type of each value shows which slot it fits: RowScope for button
 * content, BoxScope for a Box-based icon holder, and none for plain icon or label slots.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FilterAltOff
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ButtonWords

/**
 * The name contains a dollar sign, so Kotlin code must refer to it in backticks.
 */
internal object `ComposableSingletons$CashupsHistoryKt` {
    /**
     * This is the button face for the X reading. The Z reading below uses a lock icon instead of
     * the receipt icon.
     */
    val `lambda$-1170648570`: @Composable RowScope.() -> Unit = {
                    ButtonWords(
                        icon = Icons.AutoMirrored.Filled.ReceiptLong,
                        words = l("rpos_bir_x_reading"),
                    )
                }

    val `lambda$-1682810243`: @Composable RowScope.() -> Unit = { ButtonWords(icon = Icons.Filled.Lock, words = l("rpos_bir_z_reading")) }

    /**
     * Setting maxLines to 1 keeps the search label on a single line when the field is narrow.
     */
    val `lambda$-882607457`: @Composable () -> Unit = {
                    Text(
                        text = l("common_search"),
                        maxLines = 1,
                    )
                }

    /**
     * A null content description marks the search icon as decorative, so accessibility services
     * skip it. The clear icon next to it gets its text from l.
     */
    val `lambda$1098554622`: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Search, contentDescription = null) }

    val `lambda$1846158171`: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Close, contentDescription = l("rpos_table_clear")) }

    /**
     * Sizing with FilterChipDefaults.IconSize matches the filter chip's own icon size. The
     * dropdown arrow below uses the same size.
     */
    val `lambda$-1027121950`: @Composable () -> Unit = {
                    Icon(
                        imageVector = Icons.Filled.FilterList,
                        contentDescription = null,
                        modifier = Modifier.size(size = FilterChipDefaults.IconSize),
                    )
                }

    val `lambda$1610839105`: @Composable () -> Unit = {
                    Icon(
                        imageVector = Icons.Filled.ArrowDropDown,
                        contentDescription = null,
                        modifier = Modifier.size(size = FilterChipDefaults.IconSize),
                    )
                }

    val `lambda$2124971197`: @Composable RowScope.() -> Unit = {
                    ButtonWords(icon = Icons.Filled.Delete, words = l("common_delete"))
                }

    val `lambda$-1126834010`: @Composable RowScope.() -> Unit = {
                    ButtonWords(icon = Icons.Filled.Unarchive, words = l("rpos_table_restore"))
                }

    val `lambda$569139504`: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Close, contentDescription = Words.t("list_select_done")) }

    /**
     * The BoxScope receiver fits content slots built on a Box, unlike the RowScope button faces.
     */
    val `lambda$-465312750`: @Composable BoxScope.() -> Unit = { Icon(imageVector = Icons.Filled.FilterList, contentDescription = Words.t("items_filters")) }

    val `lambda$-565141283`: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Checklist, contentDescription = Words.t("list_select")) }

    val `lambda$164314360`: @Composable RowScope.() -> Unit = {
                    ButtonWords(icon = Icons.Filled.Check, words = l("common_close"))
                }

    val `lambda$86635`: @Composable RowScope.() -> Unit = {
                    ButtonWords(icon = Icons.Filled.FilterAltOff, words = l("rpos_table_clear"))
                }

    /**
     * The back and next arrows are AutoMirrored, so their direction flips in right-to-left
     * layouts.
     */
    val `lambda$566681420`: @Composable () -> Unit = {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                        contentDescription = Words.t("back"),
                    )
                }

    val `lambda$-1340649483`: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = Words.t("next")) }
}
