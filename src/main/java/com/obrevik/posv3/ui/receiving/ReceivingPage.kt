/*
 * Draws the receiving page in Jetpack Compose on top of a ReceivingModel, which owns all data and
 * takes every user action through its methods. The session overload builds one model per session,
 * starts it and handles hardware Back. It then hands the model to the model overload, which shows
 * a progress strip and switches between the register, slip and drafts views by a string key with
 * an animated transition. The register reads model.screen and lays it out as a two-column tablet
 * page or a single scrolling phone list. Most of its controls are disabled while model.slow is
 * above zero. Purely visual state stays in remembered state inside the composables: the open line
 * editor, the cancel dialog, the supplier form and the scan text.
 */
package com.obrevik.posv3.ui.receiving

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.AssignmentReturn
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.MoveToInbox
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrevik.pos.core.ReceivingMode
import com.obrevik.pos.core.ReceivingModeOption
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.common.CameraScanButton
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.FilledTonalIconButton
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.localTablet
import com.obrevik.posv3.ui.common.rememberCameraAvailable
import com.obrevik.posv3.ui.common.tabletFrom
import com.obrevik.posv3.ui.register.IconWords
import com.obrevik.posv3.ui.rememberReduceMotion

/**
 * Opens the receiving page at the register view by delegating to ReceivingPageAt; the supplier
 * form defaults to addSupplierFormContent.
 */
@Composable
fun ReceivingPage(
    session: Session,
    supplierForm: @Composable (Session, (Long, String) -> Unit, (Throwable) -> Unit, () -> Unit) -> Unit =
        addSupplierFormContent,
) = ReceivingPageAt(session, RecvView.Register, supplierForm)

/** Starts the receiving page at the given view. */
@Composable
fun ReceivingPageAt(
    session: Session,
    start: RecvView,
    supplierForm: @Composable (Session, (Long, String) -> Unit, (Throwable) -> Unit, () -> Unit) -> Unit =
        addSupplierFormContent,
) {
    // The model's coroutines run in this composition's scope, so they are cancelled when the page
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Keyed by session only: a new session builds a fresh model, but a later change of start does
    // not, because start is read only when the model is created.
    val m = remember(session) { ReceivingModel(session, scope, start) }
    val reduceMotion = rememberReduceMotion()

    // Runs m.start() once per model instance; a new model (new session) starts again, and the
    // effect is cancelled with the composition.
    LaunchedEffect(m) { m.start() }

    // Hardware Back: a draft editor goes to the drafts list, any other view
    // goes back to the register. At the register root, or while `refused` is
    // set, Back is left to the system.
    BackHandler(enabled = m.view != RecvView.Register && m.refused == null) {
        if (m.view is RecvView.Draft) m.backToDrafts() else m.backToReceiving()
    }

    // imePadding keeps the page above the soft keyboard.
    Box(Modifier.fillMaxSize().imePadding()) {
        // The supplier form given here becomes the non-null bannerHost of the inner overload, so
        // the register's add-supplier button can open it.
        ReceivingPageAt(m, reduceMotion, supplierForm)
    }
}

/**
 * Renders the page for an existing model. It measures the available width, decides tablet or phone
 * layout, publishes that through localTablet, shows a progress strip while work runs, and animates
 * between views chosen by model.view.
 */
@Composable
fun ReceivingPageAt(
    model: ReceivingModel,
    reduceMotion: Boolean,
    bannerHost: (@Composable (Session, (Long, String) -> Unit, (Throwable) -> Unit, () -> Unit) -> Unit)?,
) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Every nested composable reading localTablet sees the same answer as this width check
        // against tabletFrom.
        val isTablet = maxWidth >= tabletFrom
        val width = maxWidth
        CompositionLocalProvider(localTablet provides isTablet) {
            Column(Modifier.fillMaxSize()) {

                // The strip appears as soon as model.slow is above zero. Its text switches at 2:
                // slow = 1 shows "working", slow = 2 or more shows "working_long".
                AnimatedVisibility(
                    visible = model.slow > 0,
                    enter = fadeIn(Motion.enter()),
                    exit = fadeOut(Motion.exit()),
                ) {
                    Column(Modifier.fillMaxWidth()) {
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        Text(
                            Words.t(if (model.slow > 1) "working_long" else "working"),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }

                val view = model.view
                // Each view maps to a string key, and the ids are part of it, so moving from slip
                // 41 to slip 42 ("slip-41" to "slip-42") counts as a new target and animates.
                // Staying on the same slip does not.
                val targetKey = when (view) {
                    RecvView.Register -> "register"
                    is RecvView.Slip -> "slip-${view.receivingId}"
                    is RecvView.Drafts -> "drafts"
                    is RecvView.Draft -> "draft-${view.draftId}"
                }
                // With reduced motion only short fades are used; otherwise fade plus a slight scale-in.
                val transition = remember<AnimatedContentTransitionScope<String>.() -> ContentTransform>(reduceMotion) {
                    {
                        if (reduceMotion) {
                            fadeIn(tween(120)) togetherWith fadeOut(tween(100))
                        } else {
                            (fadeIn(tween(220, easing = Motion.easeOut)) +
                                scaleIn(
                                    tween(220, easing = Motion.easeOut),
                                    initialScale = 0.97f,
                                )) togetherWith fadeOut(tween(180, easing = Motion.easeExit))
                        }
                    }
                }
                // weight(1f) gives the views all the height left below the progress strip. During
                // a transition both the outgoing and incoming keys are composed, and each reads
                // the live model.
                AnimatedContent(
                    targetState = targetKey,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    transitionSpec = transition,
                    label = "receiving",
                ) { k ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        // The key decides what is drawn: "register" exactly, any key starting with
                        // "slip", and everything else, which covers both "drafts" and
                        // "draft-<id>", goes to DraftsView.
                        when {
                            k == "register" -> Register(model, isTablet, width, bannerHost)
                            k.startsWith("slip") -> SlipView(model)
                            else -> DraftsView(model, isTablet)
                        }
                    }
                }
            }
        }
    }
}

// Error bar with the problem's title and its fix, for a refused receiving.
@Composable
private fun Refused(problem: RecvProblem) {
    // The bar fills the page area but its width is capped at 760dp.
    Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopStart) {
        RecvBar(
            BarKind.Error, problem.title, problem.fix,
            Modifier.widthIn(max = 760.dp).testTag("recv-refused"),
        )
    }
}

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
    // A refusal replaces the whole register. When there is no screen, only the message bars are
    // drawn, so a problem or error stays visible.
    val refused = model.refused
    if (refused != null) return Refused(refused)
    val screen = model.screen ?: return Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Messages(model)
    }

    // slow is true only when model.slow == 0, and it is passed as the enabled flag to the controls
    // below, so they lock while work is pending.
    val slow = model.slow == 0
    // Id of the line open in the editor, if any.
    var editing by remember { mutableStateOf<Long?>(null) }
    // Whether the cancel confirmation dialog is open; set by the cancel buttons and cleared by
    // either dialog answer.
    var showCancel by remember { mutableStateOf(false) }
    // Whether the supplier form is showing; only ever set true when a form composable was
    // supplied.
    var showSupplier by remember { mutableStateOf(false) }
    val focus = remember { FocusRequester() }
    // Reading model.scanFocus here makes it the effect key, so each change of the counter
    // relaunches the focus request below.
    val focusTick = model.scanFocus
    // Refocus the scan bar when the model asks for it, and always on a tablet.
    LaunchedEffect(focusTick) {
        if (model.scanFocus > 0 || tablet) {
            // requestFocus throws IllegalStateException when the requester is not yet attached to
            // a focusable node; that case is swallowed so the page still composes.
            try { focus.requestFocus() } catch (e: IllegalStateException) {}
        }
    }
    // With no supplier form the callback does nothing, so the add-supplier button stays inert
    // instead of opening an empty dialog.
    val openSupplier: () -> Unit = remember(supplierForm, model) { {
        if (supplierForm != null) showSupplier = true
    } }

    // asReversed is a view over screen.lines, not a copy, so the last line in the list is drawn
    // first. Lines [A, B, C] show as C, B, A.
    val sorted = screen.lines.asReversed()
    val scheme = MaterialTheme.colorScheme

    if (tablet) {
        // Sidebar is 360dp from 1200dp width, otherwise 320dp; books is what remains after the
        // sidebar and 48dp of padding and gaps. At 1000dp: 1000 − 320 − 48 = 632, below 640, so
        // lines are cards. At 1100dp: 732, wide and dense. At 1280dp: 872, wide but not dense.
        val sidebarWidth = if (width >= 1200.dp) 360.dp else 320.dp
        val books = width - sidebarWidth - 48.dp
        val wideTablet = books >= 640.dp
        val denseTablet = books < 820.dp
        // True while focus is somewhere inside the lines surface, for example a field in a line
        // row.
        val keyboard = remember { mutableStateOf(false) }
        Row(
            Modifier.fillMaxSize().padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp)
                .testTag("recv-ready"),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(Modifier.weight(1f).fillMaxHeight()) {
                // The header collapses only when the focus is inside the lines surface and the
                // soft keyboard is up, giving the lines more height. Focus in the scan bar does
                // not collapse it, since the scan bar sits outside that surface.
                AnimatedVisibility(
                    visible = !(keyboard.value && WindowInsets.isImeVisible),
                    enter = fadeIn(Motion.enter()) + expandVertically(Motion.enter()),
                    exit = fadeOut(Motion.exit()) + shrinkVertically(Motion.exit()),
                ) {
                    Column(Modifier.padding(bottom = 12.dp)) {
                        // With locations, the kind choice takes its own full-width row and places
                        // share the next row with the drafts button; without them, kind choice and
                        // drafts share a single row.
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
                // On a tablet the scan bar uses a separate add button beside the field rather than
                // a trailing one.
                ScanBar(model, screen, focus, slow, false)
                Messages(model, 12.dp)
                // hasFocus is true when this surface or any child has focus, which is what drives
                // the header collapse above.
                Surface(
                    modifier = Modifier.padding(top = 12.dp).weight(1f).fillMaxWidth()
                        .onFocusChanged { keyboard.value = it.hasFocus },
                    shape = MaterialTheme.shapes.large,
                    color = scheme.surfaceContainerLow,
                ) {
                    Column {
                        // Column headings appear only in the wide layout, where lines are drawn as
                        // table rows that line up with them.
                        if (wideTablet) {
                            LinesHead(screen, denseTablet)
                            HorizontalDivider(color = scheme.outlineVariant)
                        }
                        if (sorted.isEmpty()) {
                            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                EmptyState(
                                    Words.line("receivings_no_items_yet"),
                                    Icons.Filled.QrCodeScanner,
                                    testTag = "recv-empty",
                                )
                            }
                        } else {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = if (wideTablet) PaddingValues(bottom = 8.dp) else PaddingValues(12.dp),
                                verticalArrangement = if (wideTablet) Arrangement.Top else Arrangement.spacedBy(8.dp),
                            ) {
                                // Items are keyed by line id so a row keeps its state when new
                                // lines push it down. Wide tablets draw table rows; narrower ones
                                // draw cards whose tap opens the line editor. A divider follows
                                // each item except the last.
                                itemsIndexed(sorted, key = { _, l -> l.line }) { i, line ->
                                    if (wideTablet) LineRow(model, screen, line, denseTablet, slow, false)
                                    else LineCard(model, screen, line, slow, { editing = line.line })
                                    if (i != sorted.lastIndex) HorizontalDivider(color = scheme.outlineVariant)
                                }
                            }
                        }
                    }
                }
            }
            // The side card has the fixed sidebar width and full height; its body scrolls on its
            // own.
            RecvCard(Modifier.width(sidebarWidth).fillMaxHeight(), PaddingValues(0.dp)) {
                StandingOrderBody(model, screen, slow, openSupplier, showCancel = { showCancel = true })
            }
        }
    } else {
        // On a phone everything, including the comment and finish buttons, lives in one lazy list
        // and scrolls together.
        LazyColumn(
            modifier = Modifier.fillMaxSize().testTag("recv-ready"),
            contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Header and kind choice share one item, so they scroll as a single block.
            item {
                ReceivingPlaceHeader(model, screen, slow, onSupplier = openSupplier)
                KindChoice(model, screen, slow)
            }
            item {
                ScanBar(model, screen, focus, slow, true)
            }
            item { Messages(model) }
            // Line items use keys prefixed with "ln-", so they stay distinct from the unkeyed
            // header, scan and message items.
            if (sorted.isEmpty()) item {
                EmptyState(
                    Words.line("receivings_no_items_yet"),
                    Icons.Filled.QrCodeScanner,
                    testTag = "recv-empty",
                )
            }
            else items(items = sorted, key = { "ln-${it.line}" }) { line ->
                LineCard(model, screen, line, slow, { editing = line.line })
            }
            item {
                ReceivingMobileActions(model, screen, Modifier.padding(top = 6.dp), onCancel = { showCancel = true })
            }
        }
    }

    // The editor looks the line up from the live screen by its id; a line that is gone closes it.
    val key = editing
    // A line removed from the screen while its editor is open resets editing to null during
    // composition, which closes the editor on the next frame.
    if (key != null) {
        val line = screen.lines.firstOrNull { it.line == key }
        if (line == null) editing = null
        else LineEditor(model, line, onClose = { editing = null })
    }
    if (showCancel) {
        // The dialog is hidden before model.cancel() runs, so it does not stay up while the cancel
        // is processed.
        val onConf: () -> Unit = remember(model) { { showCancel = false; model.cancel() } }
        CancelDialog(onConf, onNo = { showCancel = false })
    }
    // Both the flag and a non-null form are required. The three callbacks are remembered per model
    // so the form receives stable lambdas, and each hides the form before passing the outcome to
    // the model.
    if (showSupplier && supplierForm != null) {
        val supplierConfirmed: (Long, String) -> Unit = remember(model) { { id, said ->
            showSupplier = false
            // The model shows the form's message and selects the saved supplier.
            model.supplierSaved(id, said)
        } }
        val supplierFailed: (Throwable) -> Unit = remember(model) { {
            showSupplier = false
            model.supplierFormProblem(it)
        } }
        // Cancelling only hides the form; the model is not told.
        val supplierCancel: () -> Unit = remember { { showSupplier = false } }
        // The form gets the session plus callbacks for a saved supplier (id and message), a
        // failure, and a plain cancel.
        supplierForm(model.session, supplierConfirmed, supplierFailed, supplierCancel)
    }
}

/**
 * An exhaustive when over the four receiving modes; adding a mode to ReceivingMode will not
 * compile until it gets an icon here.
 */
private fun kindIcon(mode: ReceivingMode): ImageVector = when (mode) {
    ReceivingMode.RECEIVE -> Icons.Filled.MoveToInbox
    ReceivingMode.RETURN -> Icons.AutoMirrored.Filled.AssignmentReturn
    ReceivingMode.REQUISITION -> Icons.Filled.SwapHoriz
    ReceivingMode.ORDER -> Icons.Filled.ShoppingCart
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun KindChoice(
    model: ReceivingModel,
    s: ReceivingScreen,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // With no offered modes nothing is drawn, not even an empty row.
    val offered = model.offered
    if (offered.isEmpty()) return
    val labels = offered.map { Words.line(it.labelKey) }

    BoxWithConstraints(modifier.fillMaxWidth()) {
        val measurer = rememberTextMeasurer()
        val style = MaterialTheme.typography.labelLarge
        // Room left for a label in one segment once icon and padding are taken off.
        val slotPx = with(LocalDensity.current) { (maxWidth / offered.size - 52.dp).roundToPx() }
        // Segmented row only when every label fits on one line; otherwise wrap as chips.
        val fits = remember(labels, slotPx, style) {
            // Each label is measured on one line in the labelLarge style; a single label wider
            // than the slot sends the whole choice to chips. The result is remembered until
            // labels, slot or style change.
            slotPx > 0 && labels.all {
                measurer.measure(it, style, softWrap = false, maxLines = 1).size.width <= slotPx
            }
        }

        if (fits) {
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().testTag("recv-mode")) {
                offered.forEachIndexed { index, option ->
                    val selected = option.mode == s.mode
                    // Clicks are remembered per model and option, so recomposition does not build
                    // new handlers.
                    SegmentedButton(
                        selected = selected,
                        onClick = remember(model, option) { { changeKindMode(model, option) } },
                        shape = SegmentedButtonDefaults.itemShape(index, offered.size),
                        modifier = Modifier.testTag("recv-mode-" + option.mode.name.lowercase()),
                        enabled = enabled,
                        icon = {
                            SegmentedButtonDefaults.Icon(active = selected) {
                                Icon(kindIcon(option.mode), contentDescription = null)
                            }
                        },
                    ) {
                        Text(labels[index], overflow = TextOverflow.Ellipsis, maxLines = 1)
                    }
                }
            }
        } else {
            // Fallback layout: filter chips that wrap onto further lines as needed, with the same
            // test tags as the segments.
            FlowRow(
                Modifier.fillMaxWidth().testTag("recv-mode"),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                offered.forEachIndexed { index, option ->
                    FilterChip(
                        selected = option.mode == s.mode,
                        onClick = { changeKindMode(model, option) },
                        label = { Text(labels[index]) },
                        modifier = Modifier.testTag("recv-mode-" + option.mode.name.lowercase()),
                        enabled = enabled,
                        leadingIcon = { Icon(kindIcon(option.mode), contentDescription = null) },
                    )
                }
            }
        }
    }
}

// Helpers for the kind (receiving mode) choice: the icon shown in a segmented
// button and the row of filter chips, plus the click handler that changes the mode.

private fun changeKindMode(
    model: ReceivingModel,
    option: ReceivingModeOption,
) {
    // All mode changes from the kind choice go through here to model.changeMode.
    model.changeMode(option.mode)
}

/**
 * Draws a mode's icon sized to SegmentedButtonDefaults.IconSize inside
 * SegmentedButtonDefaults.Icon, which swaps in its own check when the button is active.
 */
@Composable
private fun kindChoiceIcon(
    selected: Boolean,
    option: ReceivingModeOption,
) {
    SegmentedButtonDefaults.Icon(active = selected) {
        Icon(
            imageVector = kindIcon(option.mode),
            contentDescription = null,
            modifier = Modifier.size(SegmentedButtonDefaults.IconSize),
        )
    }
}

/**
 * Emits one filter chip per option inside a FlowRow (the receiver makes that the only place it can
 * be called). labels must be index-aligned with items, since labels[index] is read for each
 * option.
 */
@Composable
private fun FlowRowScope.kindChoiceItems(
    items: List<ReceivingModeOption>,
    screen: ReceivingScreen,
    model: ReceivingModel,
    enabled: Boolean,
    labels: List<String>,
) {
    items.forEachIndexed { index, option ->
        val selected = option.mode == screen.mode
        // Only the selected chip shows a leading check mark.
        val leadingIcon: (@Composable () -> Unit)? = if (selected) {
            { Icon(imageVector = Icons.Filled.Check, contentDescription = null) }
        } else {
            null
        }
        // Remembered per model and option so each chip keeps the same click handler across
        // recompositions.
        val onClick = remember(model, option) {
            {
                changeKindMode(model, option)
            }
        }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { Text(labels[index]) },
            modifier = Modifier.testTag("recv-mode-${option.mode.name.lowercase()}"),
            enabled = enabled,
            leadingIcon = leadingIcon,
        )
    }
}

/** Source and destination pickers; the destination is only shown for requisitions. */
@Composable
private fun Places(
    model: ReceivingModel,
    screen: ReceivingScreen,
    enabled: Boolean,
    vertical: Boolean,
    modifier: Modifier = Modifier,
) {
    // Returns without drawing when the screen hides locations. Both pickers share the same
    // id-to-name options, so source and destination choose from one list.
    if (!screen.showLocations) return
    val showDestination = screen.mode == ReceivingMode.REQUISITION
    val options = screen.locations.map { it.locationId to it.name }
    // The vertical layout (phone header) stacks full-width pickers with open = true; the
    // horizontal one (tablet) puts 240dp pickers side by side with open = false.
    if (vertical) {
        Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Choice(
                Words.line("receivings_stock_source"), options, screen.source, model::changeSource,
                open = true, width = Modifier.fillMaxWidth(), enabled = enabled, tag = "recv-source",
            )
            if (showDestination) {
                Choice(
                    Words.line("receivings_stock_destination"), options, screen.destination, model::changeDestination,
                    open = true, width = Modifier.fillMaxWidth(), enabled = enabled, tag = "recv-destination",
                )
            }
        }
    } else {
        Row(modifier, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Choice(
                Words.line("receivings_stock_source"), options, screen.source, model::changeSource,
                open = false, width = Modifier.width(240.dp), enabled = enabled, tag = "recv-source",
            )
            if (showDestination) {
                Choice(
                    Words.line("receivings_stock_destination"), options, screen.destination, model::changeDestination,
                    open = false, width = Modifier.width(240.dp), enabled = enabled, tag = "recv-destination",
                )
            }
        }
    }
}

@Composable
private fun DraftsButton(model: ReceivingModel, screen: ReceivingScreen, enabled: Boolean) {
    val brand = LocalBrand.current
    // Positional arguments are the click handler, the modifier and enabled. The button opens the
    // drafts list with null.
    FilledTonalButton(
        { model.openDrafts(null) }, Modifier.testTag("recv-drafts-button"), enabled,
        content = {
            Box {
                Icon(Icons.Filled.Storefront, null, Modifier.size(17.dp))
                // The badge appears only for a positive count. Counts 1 to 9 show as digits, and
                // anything above 9 shows "9+"; 12 waiting shows "9+". The offset pushes the dot
                // over the icon's top-right corner.
                if (screen.draftsWaiting > 0) {
                    Box(
                        Modifier.align(Alignment.TopEnd).offset(x = 6.dp, y = (-6).dp).size(16.dp)
                            .clip(CircleShape).background(brand.warning),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(if (screen.draftsWaiting > 9) "9+" else screen.draftsWaiting.toString(), color = Color.White, fontSize = 9.sp)
                    }
                }
            }
        },
    )
}

@Composable
private fun ScanBar(
    model: ReceivingModel,
    screen: ReceivingScreen,
    requester: FocusRequester,
    enabled: Boolean,
    phone: Boolean,
    modifier: Modifier = Modifier,
) {
    // The typed text lives here, not in the model; ScanBarAdd is what clears it.
    val scan = remember { mutableStateOf("") }
    // In return mode the hint also mentions receipts; every other mode uses the item hint.
    val hint = Words.line(
        if (screen.mode == ReceivingMode.RETURN) "receivings_find_or_scan_item_or_receipt"
        else "receivings_find_or_scan_item",
    )
    val addLabel = Words.t("add_item")
    val cameraAvailable = rememberCameraAvailable()
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Picking a suggestion and submitting the typed text both go through ScanBarAdd, so each
        // clears the field and calls model.addItem.
        SuggestField(
            value = ScanBarLambda1(scan),
            onValueChange = { ScanBarLambda2(scan, it) },
            label = hint,
            placeholder = hint,
            icon = Icons.Filled.QrCodeScanner,
            suggestions = model::suggestItems,
            emptyHint = { term -> Words.t("no_items_match", term) },
            onPick = { ScanBarAdd(model, scan, it) },
            onSubmit = { ScanBarAdd(model, scan, it) },
            modifier = Modifier.weight(1f),
            focusRequester = requester,
            testTag = "recv-scan",
            focusOnStart = true,
            trailingIcon =
                if (phone || cameraAvailable) ({
                    ScanBarRowContent(cameraAvailable, model, phone, enabled, scan, addLabel)
                }) else null,
        )
        if (!phone) {
            Spacer(Modifier.width(12.dp))
            // On a tablet the add button sits beside the field. The handler is remembered per
            // model and reads the field's text at click time, not at composition.
            FilledTonalButton(
                onClick =
                    remember(model) { { ScanBarAdd(model, scan, ScanBarLambda1(scan)) } },
                enabled = enabled,
                modifier = Modifier.height(48.dp).testTag("recv-add"),
            ) { IconWords(Icons.Filled.Add, addLabel) }
        }
    }
}

/** Drafts button content: icon label plus a badge with the waiting count, capped at 99. */
@Composable
private fun draftsButtonContent(screen: ReceivingScreen, brand: Brand, scope: RowScope) {
    // The RowScope is passed in explicitly so the IconWords row extension can be called on it. The
    // badge caps at 99: a count of 150 shows "99".
    scope.IconWords(Icons.Filled.Inventory, Words.line("rpos_drafts_title"))
    if (screen.draftsWaiting > 0) {
        Spacer(Modifier.width(8.dp))
        Badge(
            containerColor = brand.warning,
            contentColor = MaterialTheme.colorScheme.surface,
        ) { Text(minOf(screen.draftsWaiting, 99L).toString()) }
    }
}

/**
 * The scan bar's trailing actions: an optional camera scan button that adds the scanned code, and an
 * optional add button that adds the typed code.
 */
@Composable
private fun ScanBarRowContent(
    showCamera: Boolean,
    model: ReceivingModel,
    showAdd: Boolean,
    canAdd: Boolean,
    state: MutableState<String>,
    addLabel: String
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A camera result is added straight away through ScanBarAdd, which also clears whatever
        // was typed.
        if (showCamera) CameraScanButton({ scanned: String -> ScanBarAdd(model, state, scanned) }, tag = "recv-scan-camera")
        // The add icon first reads the current text, then clears the field and adds that text.
        if (showAdd) FilledTonalIconButton(onClick = { val first0 = ScanBarLambda1(state); ScanBarAdd(model, state, first0) }, modifier = Modifier.padding(end = 4.dp).testTag("recv-add"), enabled = canAdd, content = { Icon(Icons.Filled.Add, contentDescription = addLabel) })
    }
}

/**
 * Current text of the scan field.
 */
private fun ScanBarLambda1(state: MutableState<String>) = state.value

// Clears the input before handing the code to the model.
internal fun ScanBarAdd(model: ReceivingModel, state: MutableState<String>, s: String) { ScanBarLambda2(state, ""); model.addItem(s) }

// Sets the scan field's text.
private fun ScanBarLambda2(state: MutableState<String>, value: String) {
    state.value = value
}

/*
 * Message bars (recovery, problem, error and notice) stacked in a column above the page.
 */
@Composable
private fun Messages(m: ReceivingModel, top: Dp = 10.dp) {
    // Visible while any of the four messages is set; each bar's close button nulls its own model
    // property. Bars stack in a fixed order: recovery, problem, error, notice.
    AnimatedVisibility(visible = m.recovery != null || m.problem != null || m.error != null || m.notice != null) {
        Column(Modifier.padding(top = top), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            m.recovery?.let {
                RecvBar(
                    if (it.warning) BarKind.Warning else BarKind.Info,
                    it.title, it.message,
                    Modifier.testTag("recv-recovery"),
                    onClose = { m.recovery = null },
                )
            }
            m.problem?.let {
                RecvBar(
                    if (it.kind == RecvProblemKind.Busy) BarKind.Warning else BarKind.Error,
                    it.title, it.fix,
                    Modifier.testTag("recv-problem"),
                    onClose = { m.problem = null },
                    action = if (m.canRetry) {
                        { BarAction(Icons.Filled.Refresh, Words.t("try_again"), m::tryAgain) }
                    } else null,
                )
            }
            // An error carries no title of its own, so a shared title is shown with said(it) as
            // the text.
            m.error?.let {
                RecvBar(
                    BarKind.Error, Words.t("message_error"), said(it),
                    Modifier.testTag("recv-error"), onClose = { m.error = null },
                )
            }
            m.notice?.let {
                RecvBar(
                    if (it.success) BarKind.Success else BarKind.Info,
                    it.title, it.message,
                    Modifier.testTag("recv-notice"), onClose = { m.notice = null },
                )
            }
        }
    }
}

/**
 * The supplier of the receiving: the chosen supplier's details with a remove button, or the
 * picker with its add button.
 */
@Composable
private fun ColumnScope.SupplierBlock(
    model: ReceivingModel,
    s: ReceivingScreen,
    enabled: Boolean,
    onAddSupplier: () -> Unit,
) {
    // With a supplier chosen this shows its card and a remove button; otherwise it shows the
    // search field.
    val cs = MaterialTheme.colorScheme
    s.supplier?.let { sup ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(
                modifier = Modifier.size(40.dp),
                shape = CircleShape,
                color = cs.secondaryContainer,
                contentColor = cs.onSecondaryContainer,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(Icons.Filled.Storefront, null)
                }
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    Words.line("receivings_supplier"),
                    style = MaterialTheme.typography.labelMedium, color = cs.onSurfaceVariant,
                )
                Text(
                    sup.name, style = MaterialTheme.typography.titleMedium, color = cs.onSurface,
                    modifier = Modifier.testTag("recv-supplier-name"),
                )
            }
        }
        // The facts block is drawn only if at least one of email, address or location is
        // non-empty, and each empty fact is left out on its own.
        if (sup.email.isNotEmpty() || sup.address.isNotEmpty() || sup.location.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                if (sup.email.isNotEmpty()) Fact(Words.line("receivings_supplier_email"), sup.email)
                if (sup.address.isNotEmpty()) Fact(Words.line("receivings_supplier_address"), sup.address)
                if (sup.location.isNotEmpty()) Fact(Words.line("receivings_supplier_location"), sup.location)
            }
        }
        // The label joins two word lookups with a space; removal goes straight to
        // model.removeSupplier without confirmation.
        DangerTextButton(
            Icons.Filled.Close,
            Words.line("common_remove") + " " + Words.line("suppliers_supplier"),
            model::removeSupplier,
            Modifier.align(Alignment.End).testTag("recv-remove-supplier"),
            enabled,
        )
    } ?: run {
        // The query is cleared only when selectSupplier returns true. When no match is made the
        // typed text stays so it can be corrected.
        var query by remember { mutableStateOf("") }
        Text(
            Words.line("receivings_select_supplier"),
            style = MaterialTheme.typography.titleSmall, color = cs.onSurface,
        )
        SuggestField(
            value = query,
            onValueChange = { query = it },
            label = Words.line("receivings_supplier"),
            placeholder = Words.line("receivings_start_typing_supplier_name"),
            suggestions = model::suggestSuppliers,
            emptyHint = { q -> Words.t("recv_no_suppliers_match", q) },
            onPick = { sel -> if (model.selectSupplier(sel)) query = "" },
            onSubmit = { typed -> if (model.selectSupplier(typed)) query = "" },
            enabled = enabled,
            icon = Icons.Filled.Storefront,
            testTag = "recv-supplier-box",
            modifier = Modifier.fillMaxWidth(),
        )
        // The add-new button is shown only when the screen allows supplier creation.
        if (s.canSuppliers) {
            FilledTonalButton(
                onClick = onAddSupplier,
                modifier = Modifier.align(Alignment.End).testTag("recv-add-supplier"),
                enabled = enabled,
            ) { Text(Words.line("suppliers_add_new")) }
        }
    }
}

/** The register's side card: supplier, total, then comment, payment and the finish buttons. */
@Composable
private fun StandingOrderBody(
    model: ReceivingModel,
    s: ReceivingScreen,
    enabled: Boolean,
    onAddSupplier: () -> Unit,
    showCancel: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // A requisition hides the total and the payment fields below.
    val isReq = s.mode == ReceivingMode.REQUISITION
    Column(
        Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        SupplierBlock(model, s, enabled, onAddSupplier)
        HorizontalDivider(color = cs.outlineVariant)
        if (!isReq) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    Words.line("sales_total"),
                    style = MaterialTheme.typography.titleMedium,
                    color = cs.onSurface,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    s.totalText,
                    style = MaterialTheme.typography.headlineSmall,
                    color = cs.onSurface, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.testTag("recv-total"),
                )
            }
        }
        // A requisition carries no print, reference or payment, as finish() sends none.
        sidePanelContent(model, enabled, isReq, s, enabled, cs, showCancel)
    }
}

/** Phone header: the locations and the supplier, with the drafts button at the end. */
@Composable
private fun ReceivingPlaceHeader(
    model: ReceivingModel,
    screen: ReceivingScreen,
    enabled: Boolean,
    onSupplier: () -> Unit,
) {
    // The places come first in vertical form, then the supplier, then the drafts button at the
    // bottom.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Places(model, screen, enabled, true)
        SupplierBlock(model, screen, enabled, onSupplier)
        DraftsButton(model, screen, enabled)
    }
}

/** Phone footer: comment, payment, cancel and finish in one card. */
@Composable
private fun ReceivingMobileActions(
    model: ReceivingModel,
    screen: ReceivingScreen,
    modifier: Modifier = Modifier,
    onCancel: () -> Unit,
) {
    // Works out enabled itself from model.slow, matching the register's flag.
    val enabled = model.slow == 0
    RecvCard(modifier.fillMaxWidth(), PaddingValues(16.dp)) {
        sidePanelContent(
            model, enabled, screen.mode == ReceivingMode.REQUISITION, screen, enabled,
            MaterialTheme.colorScheme, onCancel,
        )
    }
}

/**
 * The comment field and the cancel and finish buttons are always shown. Print, payment and
 * tendered appear only when hidePrint is false, and the reference only in receive mode.
 */
@Composable
private fun sidePanelContent(
    model: ReceivingModel,
    enabled: Boolean,
    hidePrint: Boolean,
    screen: ReceivingScreen,
    paymentEnabled: Boolean,
    colorScheme: ColorScheme,
    onCancel: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        OutlinedTextField(
            value = model.comment,
            onValueChange = { model.typeComment(it) },
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { model.commentFocused = it.isFocused }
                .testTag("recv-comment"),
            enabled = enabled,
            label = { Text(Words.line("receivings_comment")) },
            maxLines = 4,
            minLines = 2,
        )
        if (!hidePrint) {
            // The whole row is the toggle, with checkbox semantics; the checkbox itself has a null
            // handler so clicks and accessibility are handled once, by the row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(MaterialTheme.shapes.small)
                    .toggleable(
                        value = model.print,
                        role = Role.Checkbox,
                        enabled = enabled,
                        onValueChange = { model.tickPrint(it) },
                    )
                    .testTag("recv-print"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(checked = model.print, onCheckedChange = null, enabled = enabled)
                Spacer(Modifier.width(4.dp))
                Text(
                    text = Words.line("receivings_print_after_sale"),
                    style = MaterialTheme.typography.bodyLarge,
                    color = colorScheme.onSurface,
                )
            }
            if (screen.mode == ReceivingMode.RECEIVE) {
                OutlinedTextField(
                    value = model.reference,
                    onValueChange = { model.typeReference(it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { model.referenceFocused = it.isFocused }
                        .testTag("recv-reference"),
                    enabled = enabled,
                    label = { Text(Words.line("receivings_reference")) },
                    singleLine = true,
                )
            }
            // Options pair each payment type with its translated label. compact follows enabled,
            // and the choice writes straight into model.payment.
            Choice(
                label = Words.line("sales_payment"),
                options = screen.paymentOptions.map { it.paymentType to Words.label(it.labelKey, it.paymentType) },
                selected = model.payment,
                onSelect = { model.payment = it },
                enabled = paymentEnabled,
                modifier = Modifier.fillMaxWidth(),
                compact = enabled,
                tag = "recv-payment",
            )
            // The tendered amount is kept as raw text in model.tendered; the decimal keyboard is
            // only a hint, and no parsing happens here.
            OutlinedTextField(
                value = model.tendered,
                onValueChange = { model.tendered = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("recv-tendered"),
                enabled = enabled,
                textStyle = MaterialTheme.typography.bodyLarge.copy(textAlign = TextAlign.End),
                label = { Text(Words.line("sales_amount_tendered")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Cancel goes through onCancel, which opens the confirmation dialog. Finish calls
            // model.finish() directly with no confirmation.
            DangerButton(
                icon = Icons.Filled.Close,
                label = Words.line("receivings_cancel_receiving"),
                onClick = onCancel,
                modifier = Modifier.weight(1f).height(48.dp).testTag("recv-cancel"),
                enabled = enabled,
            )
            SuccessButton(
                icon = Icons.Filled.Check,
                label = Words.line("receivings_complete_receiving"),
                onClick = { model.finish() },
                modifier = Modifier.weight(1f).height(48.dp).testTag("recv-finish"),
                enabled = enabled,
            )
        }
    }
}

@Composable
private fun CancelDialog(onYes: () -> Unit, onNo: () -> Unit) {
    // Tapping outside or pressing Back counts as "no", the same as the dismiss button.
    AlertDialog(
        onDismissRequest = onNo,
        confirmButton = {
            DangerTextButton(
                Icons.Filled.DeleteSweep,
                Words.t("recv_cancel_yes"),
                onYes,
                Modifier.testTag("recv-cancel-yes"),
            )
        },
        dismissButton = {
            TextButton(onClick = onNo, modifier = Modifier.testTag("recv-cancel-no")) {
                Text(Words.t("recv_cancel_no"))
            }
        },
        icon = { Icon(Icons.Filled.DeleteSweep, contentDescription = null) },
        title = { Text(Words.t("recv_cancel_title")) },
        text = { Text(Words.t("recv_cancel_body")) },
    )
}

/**
 * The id comes from System.nanoTime(), so two toasts with the same message and kind are still
 * unequal data-class values.
 */
private data class Toast(val message: String, val error: Boolean = false, val id: Long) {
    companion object {
        fun ok(message: String) = Toast(message = message, error = false, id = System.nanoTime())
        fun err(message: String) = Toast(message = message, error = true, id = System.nanoTime())
    }
}

/**
 * Sixteen labels: the ten digits, ".", "000", and the keys "C", "←", "⌫" and "Enter".
 */
private val KEYS = listOf("7", "8", "9", "C", "4", "5", "6", "←", "1", "2", "3", "⌫", ".", "0", "000", "Enter")
