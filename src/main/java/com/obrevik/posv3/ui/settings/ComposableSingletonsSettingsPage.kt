/*
 * Keeps composable lambdas for settings-page buttons and an icon as object properties, so each is
 * created once and shared by every use. Four of them are RowScope contents that pair an icon with
 * a localized label through ButtonWords. The last is a standalone back-arrow Icon.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.ModuleWords

internal object ComposableSingletonsSettingsPage {
    /**
     * The RowScope receiver lets these fill a button's row. The two open-in-new entries share the
     * same icon and differ only in their string key.
     */
    val openOfficeWebContent: @Composable RowScope.() -> Unit = {
        ButtonWords(
            Icons.AutoMirrored.Filled.OpenInNew,
            Words.t("office_open_web"),
        )
    }

    val openSettingsWebContent: @Composable RowScope.() -> Unit = {
        ButtonWords(
            Icons.AutoMirrored.Filled.OpenInNew,
            Words.t("settings_open_web"),
        )
    }

    val backContent: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.AutoMirrored.Filled.ArrowBack, Words.t("back"))
    }

    val nextContent: @Composable RowScope.() -> Unit = {
        ButtonWords(
            Icons.AutoMirrored.Filled.ArrowForward,
            Words.t("next"),
        )
    }

    /**
     * Unlike the others, this takes no RowScope and gets its text from ModuleWords.l instead of
     * Words.t. That text is only the icon's content description.
     */
    val moduleConfigBackIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            ModuleWords.l("module_config"),
        )
    }
}
