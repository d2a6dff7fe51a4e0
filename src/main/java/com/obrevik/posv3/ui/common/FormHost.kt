/*
 * Shows a create or edit form either as a right-side sheet over a dimmed scrim on tablets or as a
 * full-screen dialog on phones, chosen by LocalTablet. FormHost first folds its many alias
 * parameters into one set, then hands them to FormBody through a lambda that takes only the tablet
 * flag. FormBody lays out the header, an animated error banner, optional step tabs, the scrolling
 * step body, an optional footer and a bottom action row. When a FormSteps is given, its state
 * (current, shown, marked, canPick, canNext, checking) drives the tabs and the Back and Next
 * buttons, and the body lambda gets the current step index.
 */
package com.obrevik.posv3.ui.common

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SecondaryScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.rememberReduceMotion

/**
 * Creation/edit chrome: a full-screen dialog on phones and a right-side sheet on tablets.
 *
 * With [steps] set, it renders the wizard chrome once for the whole modal: a step tab row
 * above the body and a bottom row with Back, the step count and Next. A host without
 * [steps] shows just the close button and the optional [FormButton]s.
 */
@Composable
fun rememberFormSteps(steps: Array<FormStep>): FormSteps = remember { FormSteps(steps.toList()) }

/**
 * Only the start-side corners are rounded, because the sheet is aligned to the end edge of the
 * screen.
 */
private val SideSheetShape = RoundedCornerShape(topStart = 16.dp, bottomStart = 16.dp)
/** Compact padding for the chrome's action buttons. */
private val CompactButton = PaddingValues(horizontal = 14.dp, vertical = 8.dp)

/**
 * FormHost takes each setting under a main name and under alias names, and resolves them below.
 * The main name wins in most cases, but title and tag let their aliases win, because those two
 * have non-null defaults.
 */
@Composable
fun FormHost(
    open: Boolean = false,
    title: String = "",
    onClose: (() -> Unit)? = null,
    subtitle: String? = null,
    steps: FormSteps? = null,
    /** Inline blocking banner above the form body. null = hidden. */
    errors: FormErrors? = null,
    save: FormButton? = null,
    more: FormButton? = null,
    /** Label for the close button. Default "Close" without [save], "Cancel" with it. */
    closeLabel: String = if (save != null) Words.t("cancel") else ModuleWords.l("common_close"),
    /** testTag PREFIX for the chrome (X/Close/Back/Next/Save/Scrim): the default "Form"
        yields FormX/FormSave/FormScrim/…, so two hosts can coexist. */
    tag: String = "Form",
    /** Persistent panel below the scrolling body, above the bottom bar. */
    footer: (@Composable () -> Unit)? = null,
    // The same parameters under the names part of the editors pass them by.
    sheetOpen: Boolean = false,
    moduleName: String? = null,
    onDismiss: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null,
    note: String? = null,
    hint: String? = null,
    requiredNote: String? = null,
    requiredHint: String? = null,
    requiredMessage: String? = null,
    pageTitle: String? = null,
    wizard: FormSteps? = null,
    validation: FormErrors? = null,
    error: FormErrors? = null,
    confirm: FormButton? = null,
    send: FormButton? = null,
    button: FormButton? = null,
    submit: FormButton? = null,
    primary: FormButton? = null,
    action: FormButton? = null,
    cancelLabel: String? = null,
    testTag: String? = null,
    rootTag: String? = null,
    formLabel: String? = null,
    body: (@Composable ColumnScope.(step: Int) -> Unit)? = null,
    content: (@Composable ColumnScope.(step: Int) -> Unit)? = null,
) {
    // The form is open if either flag is true.
    val open = open || sheetOpen
    // moduleName overrides title when it is non-null, because title defaults to "" and so can
    // never be a fallback.
    val title = moduleName ?: title
    // The first non-null callback is used. With none, closing does nothing: the X, the scrim, the
    // back gesture and the dialog's dismiss request are all no-ops.
    val onClose = onClose ?: onDismiss ?: onBack ?: {}
    // The first non-null of seven names is used. For example, subtitle null, note "a" and hint "b"
    // give "a". An empty subtitle still counts as non-null and is then hidden by FormBody, so the
    // aliases are never reached.
    val subtitle = subtitle ?: pageTitle ?: note ?: hint ?: requiredNote ?: requiredHint ?: requiredMessage
    val steps = steps ?: wizard
    val errors = errors ?: validation ?: error
    // The first non-null of the seven button names becomes the save button.
    val save = save ?: confirm ?: send ?: button ?: submit ?: primary ?: action
    // The default for closeLabel looks only at the save parameter itself, so a button passed as
    // confirm would leave the "close" wording. This line swaps that default to "cancel" whenever a
    // resolved save exists. A label set by the caller is kept, and cancelLabel overrides
    // everything.
    val closeLabel = cancelLabel ?: if (save != null && closeLabel == ModuleWords.l("common_close")) Words.t("cancel") else closeLabel
    // tag always has a value ("Form" by default), so the alias names are checked before it.
    val tag = testTag ?: rootTag ?: formLabel ?: tag
    // content wins over body. With neither, the body area stays empty but the chrome still
    // renders.
    val content: @Composable ColumnScope.(step: Int) -> Unit = content ?: body ?: {}
    // Both layouts call this lambda, so the sheet and the dialog render the same body and differ
    // only in the tablet flag.
    val body: @Composable (tablet: Boolean) -> Unit = @Composable { tablet ->
        FormBody(
            tablet = tablet, title = title, subtitle = subtitle, steps = steps, errors = errors, save = save, more = more,
            closeLabel = closeLabel, tag = tag, onClose = onClose, footer = footer, content = content,
        )
    }
    // On tablets the form is an overlay inside the current layout, not a separate window.
    if (LocalTablet.current) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // The sheet width is the available width minus 40dp, clamped to 360–620dp. For
            // example, 800dp gives 760dp, clamped to 620dp; 600dp gives 560dp; 380dp gives 340dp,
            // raised to 360dp.
            val sheetWidth = (maxWidth - 40.dp).coerceIn(360.dp, 620.dp)
            // Dimmed scrim behind the side sheet; tapping it closes the form.
            AnimatedVisibility(
                visible = open,
                enter = fadeIn(Motion.enter(350)),
                exit = fadeOut(Motion.exit(280)),
            ) {
                // The scrim is 32% of the theme's scrim colour.
                val dim = MaterialTheme.colorScheme.scrim
                // A remembered interaction source with indication = null makes the scrim close the
                // form on tap without showing a ripple.
                val scrimSrc = remember { MutableInteractionSource() }
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(dim.copy(alpha = 0.32f))
                        .testTag("${tag}Scrim")
                        .clickable(interactionSource = scrimSrc, indication = null, onClick = { onClose() }),
                )
            }
            // The sheet slides in from a full sheet width past the end edge. It uses the same
            // enter and exit specs as the scrim, so both animate together.
            AnimatedVisibility(
                visible = open,
                modifier = Modifier.align(Alignment.CenterEnd),
                enter = slideInHorizontally(
                    initialOffsetX = { full -> full },
                    animationSpec = Motion.enter(350),
                ) + fadeIn(Motion.enter(350)),
                exit = slideOutHorizontally(
                    targetOffsetX = { full -> full },
                    animationSpec = Motion.exit(280),
                ) + fadeOut(Motion.exit(280)),
            ) {
                // The root of the chrome carries the bare tag, so tests can find the open form.
                Surface(
                    modifier = Modifier.width(sheetWidth).fillMaxHeight().testTag(tag),
                    shape = SideSheetShape,
                    color = MaterialTheme.colorScheme.surfaceContainerLow,
                    shadowElevation = 6.dp,
                ) { body(true) }
            }
        }
        // While the overlay is up, the system back gesture closes it.
        if (open) BackHandler(onBack = onClose)
    } else {
        // Keeps the dialog composed until the exit animation has finished.
        val visibleState = remember { MutableTransitionState(false) }
        // Target state is set on every recomposition. When open turns false, currentState stays
        // true until the exit animation finishes.
        visibleState.targetState = open
        // The dialog stays composed while either the current or the target state is true. It
        // leaves composition only after the exit animation has ended.
        if (visibleState.currentState || visibleState.targetState) {
            // usePlatformDefaultWidth = false lets the dialog fill the screen, and
            // decorFitsSystemWindows = false makes it edge-to-edge, which is why FormBody pads the
            // system bars. A tap outside is ignored, but any other dismiss request calls onClose.
            Dialog(
                onDismissRequest = onClose,
                properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
            ) {
                // In a Compose dialog, the parent of this view gives access to the dialog's own
                // window, whose bar icons are set below.
                val view = LocalView.current
                // Bar icons track the active brand theme (light icons on dark themes), not the device setting.
                val isDarkBrand = LocalBrand.current.dark
                // SideEffect runs after every successful composition, so a brand switch while the
                // dialog is open updates the icons. The as? cast skips the update when the parent
                // is not a DialogWindowProvider.
                SideEffect {
                    (view.parent as? DialogWindowProvider)?.window?.let { window ->
                        WindowCompat.getInsetsController(window, view).apply {
                            // Dark brand → light-appearance flag false → light icons on the dark
                            // bars.
                            isAppearanceLightStatusBars = !isDarkBrand
                            isAppearanceLightNavigationBars = !isDarkBrand
                        }
                    }
                }
                // The dialog content rises from one sixth of its height. For example, a
                // 1200px-tall surface starts 200px low and fades in.
                AnimatedVisibility(
                    visibleState = visibleState,
                    enter = slideInVertically(
                        initialOffsetY = { full -> full / 6 },
                        animationSpec = Motion.enter(350),
                    ) + fadeIn(Motion.enter(350)),
                    exit = slideOutVertically(
                        targetOffsetY = { full -> full / 6 },
                        animationSpec = Motion.exit(280),
                    ) + fadeOut(Motion.exit(280)),
                ) {
                    // The phone surface fills the whole dialog window and uses the plain surface
                    // colour.
                    Surface(modifier = Modifier.fillMaxSize().testTag(tag), color = MaterialTheme.colorScheme.surface) {
                        body(false)
                    }
                }
            }
        }
    }
}

/**
 * FormBody is the shared layout for both hosts. The tablet flag decides the header style, where
 * save and more appear, and whether the bottom row is shown.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FormBody(
    tablet: Boolean,
    title: String,
    subtitle: String?,
    steps: FormSteps?,
    errors: FormErrors?,
    save: FormButton?,
    more: FormButton?,
    closeLabel: String,
    tag: String,
    onClose: () -> Unit,
    footer: (@Composable () -> Unit)?,
    content: @Composable ColumnScope.(step: Int) -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // The bars match the sheet's surface.
    val containerColor = if (tablet) colors.surfaceContainerLow else colors.surface
    // Tabs and the step row appear only with more than one shown step. With a single shown step,
    // the body still receives steps.current, but no step chrome is drawn.
    val hasSteps = steps != null && steps.shown.size > 1
    // formPad is the horizontal inset used by the header, banner, body, footer and tab edge
    // padding.
    val formPad = if (tablet) 24.dp else 16.dp
    Column(Modifier.fillMaxSize().let {
        // The full-screen phone dialog is edge-to-edge, so it pads the system bars itself.
        if (tablet) it.imePadding() else it.systemBarsPadding().imePadding()
    }) {
        // The tablet header is a plain row with the title and an X. On phones, a TopAppBar holds
        // close, more and save.
        if (tablet) {
            Row(
                Modifier.fillMaxWidth().padding(start = formPad, top = 16.dp, end = 12.dp, bottom = 4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) lets the title column take the remaining width, which keeps the X at
                // the end.
                Column(Modifier.weight(1f).padding(end = 8.dp, top = 6.dp)) {
                    Text(
                        title,
                        color = colors.onSurface,
                        style = MaterialTheme.typography.titleLarge,
                        modifier = Modifier.testTag("${tag}Title"),
                    )
                    // The subtitle is skipped when it is null or empty.
                    if (!subtitle.isNullOrEmpty()) {
                        Text(subtitle, color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 2.dp))
                    }
                }
                // This X always closes the form. A labelled Close button also appears in the
                // bottom row, but only on forms without steps.
                IconButton(
                    onClick = onClose,
                    modifier = Modifier.testTag("${tag}X"),
                ) {
                    Icon(Icons.Filled.Close, contentDescription = null)
                }
            }
        } else {
            // The bar's own insets are zeroed; the Column already pads the system bars.
            TopAppBar(
                title = {
                    // A title that overflows one line wraps to two at titleMedium.
                    var titleWrapped by remember(title) { mutableStateOf(false) }
                    Text(
                        title,
                        maxLines = if (titleWrapped) 2 else 1,
                        overflow = TextOverflow.Ellipsis,
                        style = if (titleWrapped) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleLarge,
                        onTextLayout = { if (!titleWrapped && it.hasVisualOverflow) titleWrapped = true },
                        modifier = Modifier.testTag("${tag}Title"),
                    )
                },
                navigationIcon = { IconButton(onClick = onClose, modifier = Modifier.testTag("${tag}Close")) { Icon(Icons.Filled.Close, contentDescription = closeLabel) } },
                actions = {
                    if (more != null) TextButton(onClick = more.onClick, modifier = Modifier.testTag(more.tag ?: "${tag}More"), enabled = more.enabled, contentPadding = CompactButton) { ButtonWords(more.icon, more.label) }
                    if (save != null) Button(onClick = save.onClick, modifier = Modifier.padding(end = 8.dp, start = 4.dp).testTag(save.tag ?: "${tag}Save"), enabled = save.enabled, contentPadding = CompactButton) { ButtonWords(save.icon, save.label) }
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
                colors = TopAppBarDefaults.topAppBarColors(containerColor = containerColor),
            )
            // On phones the subtitle sits under the app bar, inset to line up with the body.
            if (!subtitle.isNullOrEmpty()) {
                Text(subtitle, color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(start = formPad, end = formPad, bottom = 4.dp))
            }
        }
        Column(Modifier.padding(horizontal = formPad)) {
            // Appearing animates the banner in and out. The inner null check is still needed so
            // the lambda can read errors' fields.
            Appearing(errors != null) {
                if (errors != null) {
                    InfoBar(
                        BarTone.Error,
                        errors.title,
                        Modifier.padding(top = 8.dp),
                        lines = errors.lines,
                        tag = "${tag}Errors",
                    )
                }
            }
        }
        // Step tabs, sticky above the scrolling step body.
        if (hasSteps && steps != null) {
            // shown holds indices into steps.steps, so a tab's position can differ from its step
            // index when steps are hidden.
            val shown = steps.shown
            // indexOf gives -1 when current is not a shown step, and coerceAtLeast(0) then
            // highlights the first tab. For example, shown [0, 2, 3] with current 2 selects tab 1.
            SecondaryScrollableTabRow(
                selectedTabIndex = shown.indexOf(steps.current).coerceAtLeast(0),
                modifier = Modifier.padding(top = 8.dp).testTag("${tag}Steps"),
                containerColor = containerColor,
                edgePadding = formPad - 8.dp,
            ) {
                // Test tags number tabs by 1-based position, not by step index. For example, shown
                // [0, 2] gives Step1 for step 0 and Step2 for step 2.
                shown.forEachIndexed { position, index ->
                    val step = steps.steps[index]
                    // Steps marked as needing a fix show in the error colour.
                    val flagged = steps.marked.contains(index)
                    // canPick both disables the tab and guards its click, so a tap never moves to
                    // a step that cannot be picked.
                    Tab(
                        selected = steps.current == index,
                        onClick = { if (steps.canPick(index)) steps.show(index) },
                        modifier = Modifier.testTag("${tag}Step${position + 1}").semantics {
                            // A flagged step's spoken label is wrapped by the "step_to_fix"
                            // phrase, so the error state is not shown by colour alone.
                            contentDescription = if (flagged) Words.t("step_to_fix", step.title) else step.title
                        },
                        enabled = steps.canPick(index),
                        text = {
                            Text(step.title, color = if (flagged) colors.error else Color.Unspecified, maxLines = 1)
                        },
                        icon = {
                            Icon(
                                if (flagged) Icons.Filled.Error else step.icon,
                                contentDescription = null,
                                tint = if (flagged) colors.error else LocalContentColor.current,
                            )
                        },
                    )
                }
            }
        }
        // Step changes cross-fade with a slight scale; reduced motion uses a plain quick fade.
        val reduceMotion = rememberReduceMotion()
        // The target is the current step, or 0 without steps. Each state renders its own
        // content(step), so the outgoing step stays visible during the crossfade, and each step
        // gets its own scroll state.
        AnimatedContent(
            targetState = steps?.current ?: 0,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            transitionSpec = {
                if (reduceMotion) {
                    // With reduced motion, the new step fades in over 120ms and the old one fades
                    // out over 100ms, with no scaling.
                    fadeIn(tween(120)) togetherWith fadeOut(tween(100))
                } else {
                    (fadeIn(tween(220, easing = Motion.EaseOut)) +
                        scaleIn(tween(220, easing = Motion.EaseOut), initialScale = 0.97f)) togetherWith
                        // Otherwise the new step fades in and grows from 97% scale over 220ms,
                        // while the old step fades out over 180ms.
                        fadeOut(tween(180, easing = Motion.EaseExit))
                }
            },
            label = "step",
        ) { step ->
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = formPad, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) { content(step) }
        }
        // The footer sits outside the scrolling column, so it stays in view whatever the step's
        // scroll position.
        if (footer != null) {
            Box(Modifier.padding(horizontal = formPad)) { footer() }
        }
        // A phone form without steps gets no bottom row; its save and more buttons live only in
        // the top bar.
        if (tablet || hasSteps) {
            HorizontalDivider(color = colors.outlineVariant)
            // Bottom row: Back · step count · Next, plus the close/more/save buttons on tablets.
            Row(
                Modifier.fillMaxWidth().padding(horizontal = if (tablet) 16.dp else 8.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (hasSteps && steps != null) {
                    // Back is hidden only on a gated flow that can't go back.
                    val showBack = steps.canBack || !steps.gated
                    // Back is shown when it can go back or when the flow is not gated. A non-gated
                    // flow at the first step shows Back disabled.
                    if (showBack) {
                        // Back is also disabled while the steps are checking, so a check in
                        // progress cannot be skipped by going back.
                        val backEnabled = steps.canBack && !steps.checking
                        TextButton(
                            onClick = { steps.back() },
                            modifier = Modifier.testTag("${tag}Back"),
                            enabled = backEnabled,
                            contentPadding = CompactButton,
                        ) { ButtonWords(Icons.AutoMirrored.Filled.ArrowBack, steps.backLabel ?: Words.t("back")) }
                    }
                    // A custom nextLabel replaces the default "next" word on both layouts.
                    val nextText = steps.nextLabel ?: Words.t("next")
                    // Tablets put Next before the count.
                    if (tablet && steps.canNext) {
                        // On tablets, Next appears only when canNext is true, so its enabled state
                        // depends only on checking.
                        FilledTonalButton(onClick = { steps.pressNext() }, modifier = Modifier.testTag("${tag}Next"), enabled = !steps.checking, contentPadding = CompactButton) {
                            ButtonWords(Icons.AutoMirrored.Filled.ArrowForward, nextText)
                        }
                    }
                    // weight(1f) lets the count fill the gap and pushes the later buttons to the
                    // end. Long text is cut with an ellipsis.
                    Text(
                        steps.countText,
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f).testTag("${tag}Count"),
                    )
                    // Phones put Next after the count; a gated flow shows it only once it can advance.
                    if (!tablet && (!steps.gated || steps.canNext)) {
                        // On phones, a non-gated flow keeps Next visible but disables it until
                        // canNext. A gated flow hides it instead.
                        FilledTonalButton(onClick = { steps.pressNext() }, modifier = Modifier.testTag("${tag}Next"), enabled = steps.canNext && !steps.checking, contentPadding = CompactButton) {
                            ButtonWords(Icons.AutoMirrored.Filled.ArrowForward, nextText)
                        }
                    }
                } else {
                    // Without steps, the spacer pushes the tablet close, more and save buttons to
                    // the end of the row.
                    Spacer(Modifier.weight(1f))
                }
                if (tablet) {
                    // On a stepped tablet form, the bottom row has no close button and the header
                    // X is the only way to close. Without save, the close button gets the tonal
                    // style, since it is the only action.
                    if (!hasSteps) {
                        if (save != null) TextButton(onClick = onClose, modifier = Modifier.testTag("${tag}Close")) { ButtonWords(Icons.Filled.Close, closeLabel) }
                        else FilledTonalButton(onClick = onClose, modifier = Modifier.testTag("${tag}Close")) { ButtonWords(Icons.Filled.Close, closeLabel) }
                    }
                    // On tablets, more and save move from the header into this row. Save keeps the
                    // default button padding, while more uses CompactButton.
                    if (more != null) FilledTonalButton(onClick = more.onClick, modifier = Modifier.testTag(more.tag ?: "${tag}More"), enabled = more.enabled, contentPadding = CompactButton) { ButtonWords(more.icon, more.label) }
                    if (save != null) Button(onClick = save.onClick, modifier = Modifier.testTag(save.tag ?: "${tag}Save"), enabled = save.enabled) { ButtonWords(save.icon, save.label) }
                }
            }
        }
    }
}
