/*
 * Gives fixed content for a sync badge view: an OK button row, and two icon lambdas that take a
 * BadgeKind and draw the icon and tint look returns for it. The two icon lambdas differ only in
 * size.
 */
package com.obrevik.posv3.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.sync.BadgeKind
import com.obrevik.posv3.ui.common.ButtonWords

internal val okButtonContent: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.Done, Words.t("ok"))
}

/**
 * Icon keeps its default size here, while badgeChipIcon shrinks it.
 */
internal val badgeIcon: @Composable (BadgeKind) -> Unit = { kind ->
    // look gives the badge's icon and its tint
    val (icon, tint) = look(kind)
    Icon(
        imageVector = icon,
        contentDescription = null,
        tint = tint,
    )
}

/**
 * AssistChipDefaults.IconSize sizes the icon to match the standard leading icon of an assist chip.
 */
internal val badgeChipIcon: @Composable (BadgeKind) -> Unit = { kind ->
    val (icon, tint) = look(kind)
    Icon(
        imageVector = icon,
        contentDescription = null,
        tint = tint,
        modifier = Modifier.size(AssistChipDefaults.IconSize),
    )
}
