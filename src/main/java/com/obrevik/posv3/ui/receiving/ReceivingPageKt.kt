/*
 * Supplies the state accessors, the supplier-adding choice and the layout pieces for the receiving
 * page. The lazy list is built in a fixed order: kind choice, then places if enabled, a drafts
 * button, the scan bar, messages, the lines or an empty placeholder, and a side card last. Each
 * line row shares the same lineState. Callbacks given to the side panel set panelState to true,
 * and any composable reading that state then recomposes.
 */
package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.pos.core.ReceivingScreenLine

/**
 * Returns the held value as it is, so a null state stays null.
 */
private fun Register_6a0pyJM_lambda_3(state: MutableState<Long?>): Long? = state.value

private fun Register_6a0pyJM_lambda_6(state: MutableState<Boolean>): Boolean = state.value

/**
 * Sets the flag; the panel callback built in the side panel passes true here.
 */
private fun Register_6a0pyJM_lambda_7(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Sets the flag; the supplier handler below always calls it with true.
 */
private fun Register_6a0pyJM_lambda_10(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun Register_6a0pyJM_lambda_9(state: MutableState<Boolean>): Boolean = state.value

// With a handler present only the state is flagged; otherwise the model adds the supplier later.
private fun Register_6a0pyJM_lambda_13_0(addSupplier: Function6<*, *, *, *, *, *, *>?, model: ReceivingModel, state: MutableState<Boolean>) {
    // addSupplier is only tested for null and is never invoked here.
    if (addSupplier != null) {
        Register_6a0pyJM_lambda_10(state, true)
    } else {
        model.addSupplierLater()
    }
}

private fun Register_6a0pyJM_lambda_15(state: MutableState<Boolean>): Boolean = state.value

private fun Register_6a0pyJM_lambda_16(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Fills the side card with the side panel inside a scrollable, padded column.
 */
@Composable
private fun Register_6a0pyJM_lambda_17_1(model: ReceivingModel, screen: ReceivingScreen, double: Boolean, openSupplier: () -> Unit, panelState: MutableState<Boolean>, recvCardScope: ColumnScope) {
    // Scrolls vertically so a tall panel stays reachable inside a fixed-size card.
    Column(
        Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // remember keeps one callback instance across recompositions, so SidePanel is not handed a
        // new lambda each time.
        SidePanel(this, model, screen, false, double, openSupplier, remember { { Register_6a0pyJM_lambda_7(panelState, true) } })
    }
}

private fun Register_6a0pyJM_lambda_18_0(screen: ReceivingScreen, lines: List<ReceivingScreenLine>, model: ReceivingModel, double: Boolean, scanFocus: FocusRequester, lineState: MutableState<*>, openSupplier: () -> Unit, panelState: MutableState<Boolean>, lazyListScope: LazyListScope) {
    // Fixed string keys let the list keep each item's state while lines are added or removed.
    lazyListScope.item(key = "kind") {
        KindChoice(model, screen, double)
    }
    // With showLocations false, the "places" item is never added to the list.
    if (screen.showLocations) {
        lazyListScope.item(key = "places") {
            Places(model, screen, double, true)
        }
    }
    lazyListScope.item(key = "drafts") {
        Row(Modifier, Arrangement.Start, Alignment.Top) {
            // The weighted spacer takes the spare width and pushes DraftsButton to the row's end.
            Spacer(Modifier.weight(1f))
            DraftsButton(model, screen, double)
        }
    }
    lazyListScope.item(key = "scan") {
        ScanBar(model, screen, scanFocus, double, true)
    }
    lazyListScope.item(key = "messages") {
        Messages_rAjV9yQ(model, 0.dp)
    }
    // An empty list yields one "empty" item; otherwise each row gets its position, so the third
    // line gets index 2.
    if (lines.isEmpty()) {
        lazyListScope.item(key = "empty") {
            EmptyLines()
        }
    } else {
        // Lines are keyed by their line number.
        lazyListScope.itemsIndexed(lines, key = { _: Int, line: ReceivingScreenLine -> line.line }) { index, line ->
            LineRow(index, line, model, screen, double, lineState)
        }
    }
    lazyListScope.item(key = "side") {
        // animateItem animates the card's move when items above it appear or vanish.
        RecvCard(Modifier.fillMaxWidth().animateItem(), PaddingValues(16.dp)) {
            Register_6a0pyJM_lambda_18_0_7_0(model, screen, double, openSupplier, panelState, this)
        }
    }
}
