package com.obrevik.posv3.ui.setup

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.sync.LinkResult
import com.obrevik.posv3.shop.sync.PairedShop
import com.obrevik.posv3.shop.sync.ShopLink
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.LocalStarting

/**
 * The device-link wizard.
 *
 * [check] validates a link before it is saved; by default it is [ShopLink.check].
 */
@Composable
fun SetupPage(
    shop: PairedShop,
    onBack: () -> Unit,
    onSaved: () -> Unit,
    check: suspend (String) -> LinkResult = { ShopLink.check(it) },
) {
    val scope = rememberCoroutineScope()
    // Keyed on shop, so a different shop builds a fresh model and drops any typed link and step.
    // The checks launch in this composition's scope, so they end when the page leaves.
    val model = remember(shop) { SetupModel(shop, check, scope) }

    // One back. While a check is running it stops the check; otherwise it
    // goes back a step or leaves setup.
    BackHandler {
        when {
            // During a check, back only stops the check and never leaves setup; a second back then
            // moves.
            model.checking != null -> {
                model.cancel()
            }

            else -> {
                model.back(onBack)
            }
        }
    }

    // A short numbered trail of the steps.
    val steps =
        remember {
            // Kept with no key, so these labels are read once and a later change of words does not
            // reach them while the page stays.
            listOf(
                SetupStep(1, Words.t("step_link")),
                SetupStep(2, Words.t("step_confirm")),
            )
        }

    SetupFrame(
        steps = steps,
        // The zero-based current step: link = 0, confirm = 1.
        current = if (model.confirm) 1 else 0,
        // Only the link step can be tapped, and only from the confirm step.
        finished = { it == 0 && model.confirm },
        // Back names the action plainly and always does the same thing.
        back =
            SetupButton(
                label = Words.t("back"),
                icon = SetupIcons.back,
                enabled = model.checking == null,
                tag = "SetupBack",
                onClick = { model.back(onBack) },
            ),
        // While a check runs, the way out is to stop waiting.
        other =
            if (model.checking != null) {
                SetupButton(
                    label = Words.t("cancel"),
                    icon = Icons.Filled.Close,
                    tag = "SetupCancel",
                    onClick = { model.cancel() },
                )
            } else {
                null
            },
        // Next announces where it goes: "Next" on the link step, "Save" on
        // the confirm step.
        next =
            SetupButton(
                label = Words.t(if (model.confirm) "save" else "next"),
                icon = if (model.confirm) Icons.Filled.Done else SetupIcons.next,
                enabled = model.canNext,
                tag = "SetupNext",
                onClick = { model.next(onSaved) },
            ),
    ) { step ->
        if (step == 0) LinkStep(model) else ConfirmStep(model)
    }
}

@Composable
private fun LinkStep(model: SetupModel) {
    // Remembered per LinkStep, so coming back from confirm makes a new one and the field is
    // focused again.
    val focus = remember { FocusRequester() }

    SetupLead(Words.t("link_lead"))

    OutlinedTextField(
        value = model.link,
        onValueChange = model::typed,
        modifier = Modifier.fillMaxWidth().focusRequester(focus).testTag("SetupLink"),
        enabled = model.checking == null,
        label = { Text(Words.t("link_label")) },
        placeholder = { Text(Words.t("link_hint")) },
        leadingIcon = { Icon(Icons.Filled.Home, contentDescription = null) },
        singleLine = true,
        keyboardOptions =
            KeyboardOptions(
                imeAction = ImeAction.Go,
                keyboardType = KeyboardType.Uri,
                autoCorrectEnabled = false,
            ),
        keyboardActions =
            KeyboardActions(
                onGo = {
                    if (model.canNext) model.next {}
                },
            ),
    )

    model.checking?.let { SetupWorking(it, "SetupChecking") }

    // problem is a text and tone pair, shown only while set.
    model.problem?.let { (text, tone) ->
        InfoBar(tone = tone, title = text, testTag = "SetupProblem")
    }

    // Open with the cursor in the link, unless the app is still starting.
    // An unfocusable focusRequester raises IllegalStateException; then the
    // field just stays unfocused.
    val starting = LocalStarting.current
    // Keyed on starting, so the focus request runs again once starting turns false.
    LaunchedEffect(starting) {
        if (!starting) {
            try {
                focus.requestFocus()
            } catch (e: IllegalStateException) {
                // Not focusable yet; leave the field unfocused.
            }
        }
    }
}

@Composable
private fun ConfirmStep(model: SetupModel) {
    // Without a found shop the confirm step shows nothing.
    val found = model.found ?: return

    InfoBar(tone = BarTone.Success, title = Words.t("found"), testTag = "SetupFound")

    Column {
        Text(
            text = found.shopName,
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.testTag("SetupShopName"),
        )
        Text(
            text = found.root,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    SetupLead(Words.t("confirm_lead"))

    // Save errors show only here, under the found shop, so a failed save leaves the user on the
    // confirm step.
    model.saveProblem?.let {
        InfoBar(tone = BarTone.Error, title = it, testTag = "SetupSaveProblem")
    }
}
