package com.obrevik.posv3.ui.setup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/** Animated content that shows a recovery code in a centered monospace font. */
internal val recoveryCodeLambda: @Composable AnimatedContentScope.(String) -> Unit =
    { c ->
        Text(
            c,
            Modifier.testTag("RecoveryCode"),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.sp,
            textAlign = TextAlign.Center,
        )
    }
