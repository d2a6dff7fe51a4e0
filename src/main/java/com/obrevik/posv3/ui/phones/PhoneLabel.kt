package com.obrevik.posv3.ui.phones

import androidx.compose.ui.graphics.vector.ImageVector

import com.obrevik.posv3.ui.common.LabelTone

/** One small label on a row, giving its state in words, tone and icon. */
internal class PhoneLabel(
    val text: String,
    val tone: LabelTone = LabelTone.Quiet,
    val icon: ImageVector? = null,
)
