package com.obrevik.posv3.ui.items

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import com.obrevik.posv3.ui.common.ButtonWords

// Button content: percent icon + call-to-action word.
internal val percentCtaLambda: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.Percent, l("rpos_vat_exempt_cta"))
}

// Dismiss (eye-off icon + verb word).
internal val dismissLambda: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.VisibilityOff, l("rpos_vat_exempt_dismiss"))
}

// Second button content: percent icon + call-to-action word.
internal val percentCtaAltLambda: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.Percent, l("rpos_vat_exempt_cta"))
}

// Cancel (close icon + verb).
internal val cancelLambda: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.Close, l("rpos_vat_exempt_cancel"))
}

// Restore (eye icon + verb).
internal val restoreLambda: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.Visibility, l("rpos_vat_exempt_restore"))
}

// Open-list affordance (open-in-new icon + verb word).
internal val openListLambda: @Composable RowScope.() -> Unit = {
    ButtonWords(
        Icons.AutoMirrored.Filled.OpenInNew,
        l("rpos_vat_exempt_open_list")
    )
}
