package com.obrevik.posv3.ui.items

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Padded law disclosure text for VAT-exempt items.
internal val vatExemptLawLambda: @Composable () -> Unit = {
    Text(
        l("rpos_vat_exempt_law"),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        style = MaterialTheme.typography.bodyMedium,
    )
}
