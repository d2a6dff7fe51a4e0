/*
 * Supplies the button contents for the readings page as composable lambdas that run in a row
 * scope. Each lambda draws one icon and one label through ButtonWords. Because each lambda is
 * stored once as a property of a single object, a caller that passes one of them gets the same
 * instance on every recomposition.
 */
package com.obrevik.posv3.ui.readings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.runtime.Composable

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ButtonWords

/** Button contents used on the readings page. */
internal object ReadingsPageButtons {

    val openCashupsContent: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.AccountBalanceWallet, l("rpos_bir_open_cashups"))
    }

    val backToOpenContent: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.AutoMirrored.Filled.ArrowBack, l("rpos_bir_z_back_to_open"))
    }

    val showContent: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.FilterList, l("rpos_bir_show"))
    }

    val printContent: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Print, l("rpos_bir_print"))
    }

    val zCloseContent: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Lock, l("rpos_bir_z_close"))
    }

    val zSeeContent: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Visibility, l("rpos_bir_z_see"))
    }

    /**
     * Draws the same icon and the same label key as printContent, but is a separate value, so the
     * two can change independently.
     */
    val zPrintContent: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Print, l("rpos_bir_print"))
    }

    /**
     * Takes its label from Words.t rather than from l, unlike the other buttons here, so its text
     * comes from a different lookup.
     */
    val backContent: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.AutoMirrored.Filled.ArrowBack, Words.t("back"))
    }
}
