package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.FilledTonalButton

/**
 * The bottom action area shown when the sale has lines — the hold / complete / cancel row.
 */
@Composable
fun SaleButtons(model: RegisterModel, enabled: Boolean, modifier: Modifier = Modifier) {
    // With no view, or a view with no lines, nothing is drawn and the row takes no space.
    val view = model.view ?: return
    if (view.lines.isEmpty()) return
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted box between hold and cancel takes all the remaining width even when it is
        // empty. This keeps hold at the start and cancel at the end whether or not complete is
        // offered.
        WordsButton(
            Icons.Filled.Pause, Words.t("hold"), model::hold, enabled = enabled,
        )
        // The complete button only shows when the sale can be completed outside POS mode.
        Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
            if (view.completeOffered && !view.posMode) {
                MainButton(Icons.Filled.DoneAll, model.rules.modeLabel, model::complete, Modifier, enabled, true, false)
            }
        }
        // The enabled flag applies to all three buttons alike.
        FilledTonalButton(
            onClick = model::askCancel,
            enabled = enabled,
            modifier = Modifier.heightIn(min = 48.dp),
            contentPadding = PaddingValues(start = 16.dp, end = 20.dp),
            colors = dangerTonalColors(),
        ) {
            Icon(Icons.Filled.Close, Words.t("cancel"))
            Text(Words.t("cancel"), maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(start = 6.dp))
        }
    }
}
