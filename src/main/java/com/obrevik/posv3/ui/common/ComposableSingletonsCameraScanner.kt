/*
 * Keeps ready-made composable lambdas for the camera scanner: plain icons for icon slots, and
 * RowScope contents shaped for Material 3 button content slots. Each value is built once when the
 * object is first used, so every call site gets the same lambda instance. Close labels come from
 * ModuleWords.l, and the rest come from Words.t.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.obrevik.posv3.Words

object ComposableSingletonsCameraScannerKt {
    val cameraScanIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Filled.CameraAlt, contentDescription = Words.t("camera_scan"))
        }

    val cameraAllowButton: @Composable RowScope.() -> Unit =
        @Composable {
            ButtonWords(Icons.Filled.CameraAlt, Words.t("camera_allow"))
        }

    val cameraSettingsTonalButton: @Composable RowScope.() -> Unit =
        @Composable {
            ButtonWords(Icons.Filled.Settings, Words.t("camera_settings"))
        }

    /**
     * Renders exactly like cameraSettingsTonalButton, with the same icon and the same text key.
     */
    val cameraSettingsButton: @Composable RowScope.() -> Unit =
        @Composable {
            ButtonWords(Icons.Filled.Settings, Words.t("camera_settings"))
        }

    val cameraScanText: @Composable () -> Unit =
        @Composable {
            // maxLines = 1 keeps the label to a single line, so long text is cut off instead of
            // making the row taller.
            Text(Words.t("camera_scan"), maxLines = 1)
        }

    val cameraCloseIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Filled.Close, contentDescription = ModuleWords.l("common_close"))
        }

    val cameraCloseButton: @Composable RowScope.() -> Unit =
        @Composable {
            ButtonWords(Icons.Filled.Close, ModuleWords.l("common_close"))
        }

}
