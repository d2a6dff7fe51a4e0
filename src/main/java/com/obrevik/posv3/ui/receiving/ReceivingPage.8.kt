package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReceivingMode
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.rememberCameraAvailable

@Composable
private fun ScanBar(
    model: ReceivingModel,
    screen: ReceivingScreen,
    requester: FocusRequester,
    enabled: Boolean,
    phone: Boolean,
    modifier: Modifier = Modifier,
) {
    val scan = remember { mutableStateOf("") }
    // In return mode the hint also mentions receipts.
    val hint = Words.line(
        if (screen.mode == ReceivingMode.RETURN) "receivings_find_or_scan_item_or_receipt"
        else "receivings_find_or_scan_item",
    )
    val addLabel = Words.t("add_item")
    val cameraAvailable = rememberCameraAvailable()
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Picking a suggestion and submitting typed text both go through the same add path.
        SuggestField(
            value = scanBarText(scan),
            onValueChange = { setScanBarText(scan, it) },
            label = hint,
            placeholder = hint,
            icon = Icons.Filled.QrCodeScanner,
            suggestions = model::suggestItems,
            emptyHint = { term -> Words.t("no_items_match", term) },
            onPick = { addScanEntry(model, scan, it) },
            onSubmit = { addScanEntry(model, scan, it) },
            modifier = Modifier.weight(1f),
            focusRequester = requester,
            testTag = "recv-scan",
            focusOnStart = true,
            trailingIcon =
                if (phone || cameraAvailable) ({
                    // The trailing slot appears only on a phone or when a camera exists; otherwise
                    // the field has no trailing content.
                    scanBarTrailing(cameraAvailable, model, phone, enabled, scan, addLabel)
                }) else null,
        )
        // Phones get no separate add button; wider layouts show one beside the field.
        if (!phone) {
            Spacer(Modifier.width(12.dp))
            // Keyed on model only, so the lambda stays the same across recompositions; it reads
            // the scan state when clicked, so the current text is added.
            FilledTonalButton(
                onClick =
                    remember(model) { { addScanEntry(model, scan, scanBarText(scan)) } },
                enabled = enabled,
                modifier = Modifier.height(48.dp).testTag("recv-add"),
            ) { IconWords(Icons.Filled.Add, addLabel) }
        }
    }
}

/** Drafts button content: icon label plus a badge with the waiting count, capped at 99. */
@Composable
private fun draftsButtonContent(screen: ReceivingScreen, brand: Brand, scope: RowScope) {
    scope.IconWords(Icons.Filled.Inventory, Words.line("rpos_drafts_title"))
    // A zero or negative count shows no badge.
    if (screen.draftsWaiting > 0) {
        Spacer(Modifier.width(8.dp))
        // The count is capped for display: 150 waiting shows as 99.
        Badge(
            containerColor = brand.warning,
            contentColor = MaterialTheme.colorScheme.surface,
        ) { Text(minOf(screen.draftsWaiting, 99L).toString()) }
    }
}
