/*
 * Supplies the placeholder, the leading and clearing icons for the notice search field, and the
 * acknowledge button content, each labelled through localize.
 */
package com.obrevik.posv3.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.obrevik.posv3.ui.common.ButtonWords

/**
 * Held to one line, so a long placeholder is cut off instead of wrapping inside the field.
 */
internal val noticeSearchPlaceholder: @Composable () -> Unit = @Composable {
        Text(localize("radiance_notice_search_placeholder"), maxLines = 1)
    }
internal val noticeSearchIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Filled.Search, contentDescription = null)
    }
/**
 * Unlike the search icon, this one has a description, borrowed from the table's clear label.
 */
internal val noticeClearIcon: @Composable () -> Unit = @Composable {
                    Icon(Icons.Filled.Close, contentDescription = localize("rpos_table_clear"))
                }
/**
 * Goes through ButtonWords with the task-done icon, like the hide and retry contents.
 */
internal val acknowledgeContent: @Composable (RowScope.() -> Unit) = @Composable {
                            ButtonWords(Icons.Filled.TaskAlt, localize("radiance_notice_acknowledge"))
                        }
