/*
 * Holds two fixed composable lambdas for an add-tag control: a single-line label that ellipsizes
 * when too long, and a plus icon.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

import com.obrevik.posv3.Words

internal object ComposableSingletonsSettingsFields {
    val addTagLabel: @Composable () -> Unit = {
        Text(
            text = Words.t("settings_tag_add"),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }

    /**
     * The same localized settings_tag_add string serves as the icon's content description.
     */
    val addTagIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Add,
            Words.t("settings_tag_add"),
        )
    }
}
