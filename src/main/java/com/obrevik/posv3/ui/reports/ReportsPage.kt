package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.cashups.CashupsPage
import com.obrevik.posv3.ui.common.TextButton

// Shows the cashups view in place, with a back button above it.
@Composable
private fun CashupsInPlace(model: ReportsModel) {
    Column(Modifier.fillMaxSize()) {
        // The test tag lets UI tests find this button, so renaming it breaks those lookups.
        TextButton(
            onClick = model::back,
            modifier = Modifier.padding(start = 8.dp, top = 4.dp).testTag("ReportsBackFromCashups"),
            padding = PaddingValues(start = 8.dp, end = 16.dp),
        ) {
            Icon(Symbols.ArrowBack, "Back", modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(2.dp))
            Text("Back")
        }
        // weight(1f) measures the cashups page after the back button and gives it only the
        // leftover height, so the button stays on screen however tall the page wants to be.
        Box(Modifier.weight(1f)) { CashupsPage(model.session) }
    }
}
