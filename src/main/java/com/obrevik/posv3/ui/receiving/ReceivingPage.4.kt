package com.obrevik.posv3.ui.receiving

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.Motion

/**
 * The receiving register. On a tablet the scan bar and the lines sit in a left column beside a side
 * card; on a phone the whole page scrolls in one list.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Register(
    model: ReceivingModel,
    tablet: Boolean,
    width: Dp,
    supplierForm: (@Composable (Session, (Long, String) -> Unit, (Throwable) -> Unit, () -> Unit) -> Unit)?,
) {
    val refused = model.refused
    // A refusal replaces the whole register, so it is checked before anything else, including
    // whether a screen exists.
    if (refused != null) return Refused(refused)
    // Until a screen is loaded, only the messages are shown, so errors from loading still reach
    // the user.
    val screen = model.screen ?: return Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Messages(model)
    }

    val slow = model.slow == 0
    // Id of the line open in the editor, if any.
    var editing by remember { mutableStateOf<Long?>(null) }
    var showCancel by remember { mutableStateOf(false) }
    var showSupplier by remember { mutableStateOf(false) }
    val focus = remember { FocusRequester() }
    val focusTick = model.scanFocus
    // Refocus the scan bar when the model asks for it, and always on a tablet.
    LaunchedEffect(focusTick) {
        if (model.scanFocus > 0 || tablet) {
            // requestFocus throws IllegalStateException when the requester is not yet attached to
            // a node; that case is ignored rather than crashing the page.
            try { focus.requestFocus() } catch (e: IllegalStateException) {}
        }
    }
    // The lambda is remembered on supplierForm and model so children get a stable instance. With
    // no supplierForm, opening the supplier does nothing.
    val openSupplier: () -> Unit = remember(supplierForm, model) { {
        if (supplierForm != null) showSupplier = true
    } }

    // asReversed is a reversed view, so the last entry in screen.lines is shown first.
    val sorted = screen.lines.asReversed()
    val scheme = MaterialTheme.colorScheme

    if (tablet) {
        // The 48dp is the row's 16dp start padding, 16dp end padding and 16dp gap. At 1280dp the
        // lines get 1280 - 360 - 48 = 872dp, which is wide and not dense. At 1000dp they get 1000
        // - 320 - 48 = 632dp, which is narrow and dense.
        val sidebarWidth = if (width >= 1200.dp) 360.dp else 320.dp
        val books = width - sidebarWidth - 48.dp
        val wideTablet = books >= 640.dp
        val denseTablet = books < 820.dp
        // True while focus is anywhere inside the lines surface. The header hides only when that
        // is true and the keyboard is up, leaving room for the list.
        val keyboard = remember { mutableStateOf(false) }
        Row(
            Modifier.fillMaxSize().padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp)
                .testTag("recv-ready"),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(Modifier.weight(1f).fillMaxHeight()) {
                AnimatedVisibility(
                    visible = !(keyboard.value && WindowInsets.isImeVisible),
                    enter = fadeIn(Motion.enter()) + expandVertically(Motion.enter()),
                    exit = fadeOut(Motion.exit()) + shrinkVertically(Motion.exit()),
                ) {
                    Column(Modifier.padding(bottom = 12.dp)) {
                        if (screen.showLocations) {
                            KindChoice(model, screen, slow)
                            Row(Modifier.padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                                Places(model, screen, slow, false, Modifier.weight(1f))
                                Spacer(Modifier.width(12.dp))
                                DraftsButton(model, screen, slow)
                            }
                        } else {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                KindChoice(model, screen, slow, Modifier.weight(1f))
                                Spacer(Modifier.width(12.dp))
                                DraftsButton(model, screen, slow)
                            }
                        }
                    }
                }
                ScanBar(model, screen, focus, slow, false)
                Messages(model, 12.dp)
                Surface(
                    modifier = Modifier.padding(top = 12.dp).weight(1f).fillMaxWidth()
                        .onFocusChanged { keyboard.value = it.hasFocus },
                    shape = MaterialTheme.shapes.large,
                    color = scheme.surfaceContainerLow,
                ) {
                    Column {
                        // The column header only makes sense for the wide row layout; narrow rows
                        // are padded cards with gaps instead.
                        if (wideTablet) {
                            LinesHead(screen, denseTablet)
                            HorizontalDivider(color = scheme.outlineVariant)
                        }
                        if (sorted.isEmpty()) {
                            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                EmptyState(
                                    Words.line("receivings_no_items_yet"),
                                    Icons.Filled.QrCodeScanner,
                                    tag = "recv-empty",
                                )
                            }
                        } else {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = if (wideTablet) PaddingValues(bottom = 8.dp) else PaddingValues(12.dp),
                                verticalArrangement = if (wideTablet) Arrangement.Top else Arrangement.spacedBy(8.dp),
                            ) {
                                // Keyed by line id so each row keeps its state when lines are
                                // added or reordered. Dividers go between rows, never after the
                                // last.
                                itemsIndexed(sorted, key = { _, l -> l.line }) { i, line ->
                                    RecvLine(line, wide = wideTablet, dense = denseTablet) { editing = line.line }
                                    if (i != sorted.lastIndex) HorizontalDivider(color = scheme.outlineVariant)
                                }
                            }
                        }
                    }
                }
            }
            RecvCard(Modifier.width(sidebarWidth).fillMaxHeight(), PaddingValues(0.dp)) {
                StandingOrderBody(model, screen, slow, openSupplier, showCancel = { showCancel = true })
            }
        }
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize().testTag("recv-ready"),
            contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                ReceivingPlaceHeader(model, screen, slow, onSupplier = openSupplier)
                KindChoice(model, screen, slow)
            }
            item {
                ScanBar(model, screen, focus, slow)
            }
            item { Messages(model) }
            if (sorted.isEmpty()) item {
                EmptyState(
                    Words.line("receivings_no_items_yet"),
                    Icons.Filled.QrCodeScanner,
                    tag = "recv-empty",
                )
            }
            else items(items = sorted, key = { "ln-${it.line}" }) { line ->
                RecvLine(line) { editing = line.line }
            }
            item {
                ReceivingMobileActions(model, screen, Modifier.padding(top = 6.dp), onCancel = { showCancel = true })
            }
        }
    }

    // The editor looks the line up from the live screen by its id; a line that is gone closes it.
    val key = editing
    // The editor looks the line up again on every pass. If the line has left the screen, clearing
    // editing closes the editor on the next recomposition.
    if (key != null) {
        val line = screen.lines.firstOrNull { it.line == key }
        if (line == null) editing = null
        else LineEditor(model, line, onDone = { editing = null })
    }
    if (showCancel) {
        // The dialog is dismissed before cancel runs, so it does not stay up while the model
        // reacts.
        val onConf: () -> Unit = remember(model) { { showCancel = false; model.cancel() } }
        CancelDialog(onConf, onDismiss = { showCancel = false })
    }
    // supplierForm is checked again because it can turn null while showSupplier is still true.
    if (showSupplier && supplierForm != null) {
        val supplierConfirmed: (Long, String) -> Unit = remember(model) { { _, _ ->
            showSupplier = false
            // The id and name from the form are not used; the model reloads the supplier itself.
            model.refreshSupplier()
        } }
        val supplierFailed: (Throwable) -> Unit = remember(model) { {
            showSupplier = false
            model.refusal(it)
        } }
        val supplierCancel: () -> Unit = remember { { showSupplier = false } }
        supplierForm(model.session, supplierConfirmed, supplierFailed, supplierCancel)
    }
}
