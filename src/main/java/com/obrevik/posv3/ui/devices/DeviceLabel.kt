/*
 * A device label: its text, a tone that defaults to LabelTone.Quiet, and an icon that stays null
 * unless one is given.
 */
package com.obrevik.posv3.ui.devices

import androidx.compose.ui.graphics.vector.ImageVector

import com.obrevik.posv3.ui.common.LabelTone

class DeviceLabel(
    val text: String,
    val tone: LabelTone = LabelTone.Quiet,
    val icon: ImageVector? = null
)
