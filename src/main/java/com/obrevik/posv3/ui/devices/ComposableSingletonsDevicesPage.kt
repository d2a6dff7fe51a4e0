/*
 * Supplies fixed composable lambdas for the devices page: two empty-state bodies for lazy-list
 * items and two button bodies for rows. Each is stored once in a val, so the same lambda instance
 * is passed on every recomposition, while its text is looked up again whenever it runs.
 */
package com.obrevik.posv3.ui.devices

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CloudQueue
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.runtime.Composable

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.OfficeEmpty

/** 设备页中复用的可组合内容。 */
internal object ComposableSingletonsDevicesPage {

    /**
     * The third argument is a fixed string, unlike the looked-up message before it.
     */
    val serverDevicesEmpty: @Composable LazyItemScope.() -> Unit = {
        OfficeEmpty(
            Icons.Filled.CloudQueue,
            Words.t("devices_on_server"),
            "DevicesOnServer"
        )
    }

    /**
     * Message comes from ModuleWords.l, not Words.t as in serverDevicesEmpty.
     */
    val noDevicesEmpty: @Composable LazyItemScope.() -> Unit = {
        OfficeEmpty(
            Icons.Filled.Devices,
            ModuleWords.l("rpos_devices_none"),
            "DevicesNone"
        )
    }

    val closeButtonContent: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Check, Words.t("close"))
    }

    val revokeButtonContent: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.LinkOff, ModuleWords.l("rpos_devices_revoke"))
    }
}
