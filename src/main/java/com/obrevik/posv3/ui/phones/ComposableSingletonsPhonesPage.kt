/*
 * Holds prebuilt composable lambdas for the phones list: two empty-state item bodies for a lazy
 * list and three icon-and-text button contents, each read as a static field through @JvmField.
 */
package com.obrevik.posv3.ui.phones

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudQueue
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.runtime.Composable

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.OfficeEmpty

/**
 * Each lambda is created once when the object initializes, and every reader gets that same
 * instance.
 */
internal object ComposableSingletonsPhonesPage {

    /** The two empty-state bodies of the list. */

    @JvmField
    val onServerNote: @Composable LazyItemScope.() -> Unit = {
        OfficeEmpty(Icons.Filled.CloudQueue, Words.t("phones_on_server"), "PhonesOnServer")
    }

    /**
     * The key rpos_phones_none also names the no-phone label that PhoneCard.of adds to a card.
     */
    @JvmField
    val noPhonesNote: @Composable LazyItemScope.() -> Unit = {
        OfficeEmpty(Icons.Filled.Smartphone, ModuleWords.l("rpos_phones_none"), "PhonesNone")
    }

    /** The three button labels. */

    @JvmField
    val rejectLabel: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Close, ModuleWords.l("rpos_phones_reject"))
    }

    /**
     * Pairs the Check icon with the approve text, mirroring rejectLabel's Close icon.
     */
    @JvmField
    val approveLabel: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Check, ModuleWords.l("rpos_phones_approve"))
    }

    /**
     * Uses the LinkOff icon for the unlink text.
     */
    @JvmField
    val unlinkLabel: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.LinkOff, ModuleWords.l("rpos_phones_unlink"))
    }
}
