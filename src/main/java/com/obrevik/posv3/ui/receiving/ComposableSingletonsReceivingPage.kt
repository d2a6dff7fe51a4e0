/*
 * Keeps fixed composable pieces as top-level lambda values, so callers can pass the same instances
 * as content, icon and label slots. Each piece either forwards to a shared composable such as
 * AddSupplierForm, EmptyState, RecvCard or IconWords, or draws an Icon or Text. Their strings come
 * from Words when they compose. They hold no state and need no call order. Only noItemsYetItem
 * depends on another value here, noItemsYetContent.
 */
package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.AddBusiness
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.register.IconWords
import com.obrevik.posv3.ui.suppliers.AddSupplierForm

/**
 * Passes all four arguments to AddSupplierForm unchanged and in the same order, so the callbacks
 * get exactly what the form reports.
 */
internal val addSupplierFormContent: @Composable (Session, (Long, String) -> Unit, (Throwable) -> Unit, () -> Unit) -> Unit =
    { session, onSaved, onProblem, onClose ->
        AddSupplierForm(session, onSaved, onProblem, onClose)
    }

/**
 * Becomes the body of noItemsYetItem below. The "recv-empty" test tag lets UI tests find this
 * empty state.
 */
internal val noItemsYetContent: @Composable ColumnScope.() -> Unit = {
    EmptyState(Words.line("receivings_no_items_yet"), Icons.Filled.QrCodeScanner, testTag = "recv-empty")
}

// Placeholder card shown in the item list while nothing has been added yet
internal val noItemsYetItem: @Composable LazyItemScope.() -> Unit = {
    RecvCard(Modifier.fillMaxWidth().animateItem(), PaddingValues(0.dp), noItemsYetContent)
}

/**
 * Matches FilterChipDefaults.IconSize so it lines up with standard chip icons. A null
 * contentDescription marks it as decorative for accessibility services.
 */
internal val selectedCheckIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(FilterChipDefaults.IconSize))
}

internal val newSupplierButtonContent: @Composable RowScope.() -> Unit = {
    IconWords(Icons.Filled.AddBusiness, Words.line("receivings_new_supplier"))
}

/**
 * The Box centres the icon inside whatever space the slot gives it.
 */
internal val storefrontIcon: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        Icon(Icons.Filled.Storefront, contentDescription = null, modifier = Modifier.size(22.dp))
    }
}

/**
 * Labels like this one look up their text each time they compose.
 */
internal val commentsLabel: @Composable () -> Unit = {
    Text(Words.line("common_comments"))
}

internal val referenceLabel: @Composable () -> Unit = {
    Text(Words.line("receivings_reference"))
}

internal val amountTenderedLabel: @Composable () -> Unit = {
    Text(Words.line("sales_amount_tendered"))
}

/**
 * Gets its text from Words.t, unlike the other pieces here, which use Words.line.
 */
internal val keepReceivingButtonContent: @Composable RowScope.() -> Unit = {
    IconWords(Icons.AutoMirrored.Filled.Undo, Words.t("recv_cancel_no"))
}

/**
 * Has no size modifier, so the icon keeps the default Icon size.
 */
internal val clearItemsIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.DeleteSweep, contentDescription = null)
}

/**
 * Supplies the title text for a slot.
 */
internal val cancelReceivingTitle: @Composable () -> Unit = {
    Text(Words.line("receivings_cancel_receiving"))
}

/**
 * Supplies the body text for a slot.
 */
internal val confirmCancelReceivingText: @Composable () -> Unit = {
    Text(Words.line("receivings_confirm_cancel_receiving"))
}
