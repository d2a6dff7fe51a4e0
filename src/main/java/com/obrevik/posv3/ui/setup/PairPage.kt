/*
 * A three-step first-run setup wizard: enter a pairing code, sign in once, then copy the shop's
 * data. PairPage takes a passed-in PairModel or builds and remembers one. It turns the model's
 * step, busy, canNext and imported values into SetupFrame's step list, Back button and primary
 * button. It then draws the current step's body. The step bodies write typed input straight into
 * the model and clear model.problem on each edit. The keyboard Go action and the primary button
 * both call model.next(onStarted), so they follow the same path. CopyStep only reads
 * model.progress, model.copying and model.imported to draw a bar, a status line and a result
 * summary.
 */
package com.obrevik.posv3.ui.setup

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.sp

import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.sync.PairWork
import com.obrevik.posv3.ui.LocalStarting
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.InfoBar

/**
 * First-time setup wizard: pair with a code, sign in, then download the
 * shop's data.
 *
 * @param model overrides the remembered model; when null one is built from [work].
 */
@Composable
fun PairPage(
    work: PairWork,
    onBack: () -> Unit,
    onLeave: () -> Unit,
    onStarted: (Session) -> Unit,
    model: PairModel? = null,
) {
    // This scope lasts only while PairPage stays in composition, and it is handed to any model
    // built here; a model passed in by the caller does not receive it.
    val scope = rememberCoroutineScope()
    // The remember is keyed on work, so a new PairWork instance builds a fresh model and drops the
    // entered code and the current step; a non-null model argument skips remember entirely.
    val model = model ?: remember(work) { PairModel(work, scope) }

    // System Back walks the steps and is ignored while busy; on the copy step
    // it leaves setup instead.
    BackHandler {
        // While busy, Back does nothing, so a running pairing, sign-in or copy cannot be left
        // half-way by the system gesture.
        if (!model.busy) {
            if (model.step == PairStep.Copy) onLeave()
            else model.back(onBack)
        }
    }

    // This list is remembered without a key, so Words.t is read only on first composition; its
    // order must match PairStep, because current is model.step.ordinal and the content maps the
    // frame's index back through PairStep.entries.
    val steps = remember { listOf(
        SetupStep(3, Words.t("step_pair")),
        SetupStep(4, Words.t("step_first_signin")),
        SetupStep(5, Words.t("step_download")),
    ) }
    // The last step's primary button finishes setup and starts selling.
    val finishing = model.step == PairStep.Copy && model.imported != null
    // No Back button on the copy step.
    val copying = model.step == PairStep.Copy
    // In the finished lambda, a step counts as done once the wizard has moved past it, and index 2
    // also counts once imported is set. For example, on SignIn (ordinal 1) only index 0 is done,
    // and on Copy with an import all three are done.
    SetupFrame(
        steps = steps,
        current = model.step.ordinal,
        finished = { i ->
            i < model.step.ordinal || (i == 2 && model.imported != null)
        },
        back = if (copying) null else SetupButton(
            Words.t("back"), SetupIcons.back, !model.busy, "PairBack"
        ) { model.back(onBack) },
        next = SetupButton(
            if (finishing) Words.t("start_selling")
            else if (copying) Words.t("try_again")
            else Words.t("next"),
            // On the copy step without a finished import the button retries.
            if (finishing) Icons.Filled.PointOfSale
            else if (copying) Icons.Filled.Refresh
            else SetupIcons.next,
            model.canNext, "PairNext",
        ) { model.next(onStarted) },
    ) {
        // The frame passes a step index here, and PairStep.entries turns it back into the enum, so
        // each step shows exactly one body.
        when (PairStep.entries[it]) {
            PairStep.Pair -> CodeStep(model, onStarted)
            PairStep.SignIn -> SignInStep(model, onStarted)
            PairStep.Copy -> CopyStep(model)
        }
        // The working indicator and the error bar are drawn under whichever step is showing, so
        // every step reports progress and failures the same way.
        model.working?.let { SetupWorking(it, "PairWorking") }
        model.problem?.let { InfoBar(BarTone.Error, it, tag = "PairProblem") }
    }
}

// ── Step 1: PAIR ─────────────────────────────────────────────────────────

@Composable
private fun CodeStep(model: PairModel, onStarted: (Session) -> Unit) {
    // The requester is remembered so the same instance stays attached to the field across
    // recompositions.
    val codeFocus = remember { FocusRequester() }
    SetupLead(Words.t("pair_lead"))
    // Each edit is uppercased and cut to 20 characters; pasting 25 characters keeps the first 20,
    // and any edit hides the last problem.
    OutlinedTextField(
        value = model.code,
        onValueChange = { model.code = it.uppercase().take(20); model.problem = null },
        modifier = Modifier.fillMaxWidth().focusRequester(codeFocus).testTag("PairCode"),
        enabled = !model.busy,
        label = { Text(Words.t("pair_code")) },
        placeholder = { Text(Words.t("pair_code_hint")) },
        leadingIcon = { Icon(Icons.Filled.Key, contentDescription = null) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Characters,
            autoCorrectEnabled = false,
            keyboardType = KeyboardType.Ascii,
            imeAction = ImeAction.Go,
        ),
        keyboardActions = KeyboardActions(onGo = { model.next(onStarted) }),
        textStyle = TextStyle(
            fontFamily = FontFamily.Monospace,
            fontSize = 20.sp,
            color = MaterialTheme.colorScheme.onSurface,
        ),
    )
    // Focus the code field on entry unless the app is still starting; a field
    // that is not attached yet makes requestFocus throw.
    val starting = LocalStarting.current
    // The effect is keyed on starting, so it runs on entry and again when starting turns false,
    // which gives the focus request a second chance after startup.
    LaunchedEffect(starting) {
        if (!starting) {
            try { codeFocus.requestFocus() } catch (_: IllegalStateException) {}
        }
    }
}

// ── Step 2: FIRST SIGN-IN ─────────────────────────────────────────────────
@Composable
private fun SignInStep(model: PairModel, onStarted: (Session) -> Unit) {
    val userFocus = remember { FocusRequester() }
    val passFocus = remember { FocusRequester() }
    // With an empty pairedTitle no success bar is shown, and the sign-in fields still appear.
    if (model.pairedTitle.isNotEmpty()) {
        InfoBar(
            BarTone.Success, model.pairedTitle, tag = "PairPaired",
        )
    }
    SetupLead(Words.t("first_signin_lead"))
    // The keyboard's Next action on this field moves focus to the password field rather than
    // submitting.
    OutlinedTextField(
        value = model.username,
        onValueChange = { model.username = it; model.problem = null },
        modifier = Modifier.fillMaxWidth().focusRequester(userFocus).testTag("PairUsername"),
        enabled = !model.busy,
        label = { Text(Words.t("username")) },
        leadingIcon = { Icon(Icons.Filled.Person, contentDescription = null) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            autoCorrectEnabled = false,
            keyboardType = KeyboardType.Ascii,
            imeAction = ImeAction.Next,
        ),
        keyboardActions = KeyboardActions(onNext = { passFocus.requestFocus() }),
    )
    // On this field the keyboard Go action submits through model.next, just like the primary
    // button.
    OutlinedTextField(
        value = model.password,
        onValueChange = { model.password = it; model.problem = null },
        modifier = Modifier.fillMaxWidth().focusRequester(passFocus).testTag("PairPassword"),
        enabled = !model.busy,
        label = { Text(Words.t("password")) },
        leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password,
            imeAction = ImeAction.Go,
        ),
        keyboardActions = KeyboardActions(onGo = { model.next(onStarted) }),
    )
    // Focus the username on entry unless the app is still starting.
    val starting = LocalStarting.current
    LaunchedEffect(starting) {
        if (!starting) {
            try {
                userFocus.requestFocus()
            } catch (_: IllegalStateException) {}
        }
    }
}

// ── Step 3: COPY ─────────────────────────────────────────────────────────

@Composable
private fun CopyStep(model: PairModel) {
    SetupLead(Words.t("download_lead"))
    // Progress and the import result are read once into locals, so every branch below works from
    // the same values during this composition.
    val p = model.progress
    val imported = model.imported
    // The total > 0 guard means the division further down never divides by zero; a download with
    // an unknown size falls through to the indeterminate bar.
    val downloading = p?.takeIf { it.stage == "downloading" && it.total > 0 }
    // A full bar once imported, an animated bar while downloading, an
    // indeterminate one while the copy is otherwise running, else none.
    if (imported != null) {
        LinearProgressIndicator(
            { 1f }, Modifier.fillMaxWidth().testTag("CopyProgress"),
        )
    } else if (downloading != null) {
        // With done 300 and total 1200 the target is 0.25; a done value above total is clamped to
        // 1.
        val target = (downloading.done.toFloat() / downloading.total).coerceIn(0f, 1f)
        // The bar eases toward each new target instead of jumping between progress reports.
        val animated by animateFloatAsState(target, label = "copy")
        LinearProgressIndicator(
            { animated }, Modifier.fillMaxWidth().testTag("CopyProgress"),
        )
    } else if (model.copying) {
        // This overload takes no progress value, so it draws an indeterminate bar.
        LinearProgressIndicator(Modifier.fillMaxWidth().testTag("CopyProgress"))
    }
    // Status line under the bar; none once imported or without progress.
    val status = when {
        imported != null -> null
        downloading != null -> Words.t(
            "download_bytes", PairModel.size(downloading.done), PairModel.size(downloading.total),
        )
        p?.stage == "importing" -> Words.t("download_importing")
        p != null && p.stage != "done" && model.copying -> Words.t("download_making")
        else -> null
    }
    if (status != null) {
        Text(
            status,
            Modifier.testTag("CopyText"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // Once the import result exists, its item, customer and people counts appear in a success bar
    // under the full progress bar.
    imported?.let {
        InfoBar(
            BarTone.Success, Words.t(
                "download_done", it.items, it.customers, it.people,
            ),
            tag = "CopyDone",
        )
    }
}
