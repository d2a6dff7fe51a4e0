package com.obrevik.posv3.ui.setup

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.PersistableBundle
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrevik.pos.core.FieldError
import com.obrevik.pos.core.freeTierCaps
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.FreeShop
import com.obrevik.posv3.shop.OpenDevice
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.LocalStarting
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.rememberReduceMotion

/** Animated content that shows a recovery code in a centered monospace font. */
internal val recoveryCodeLambda: @Composable AnimatedContentScope.(String) -> Unit =
    { c ->
        Text(
            c,
            Modifier.testTag("RecoveryCode"),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.sp,
            textAlign = TextAlign.Center,
        )
    }

// StartFreePage — the two-step free start.
// Step 1 fills in the shop; step 2 shows the recovery code.

fun fieldWords(e: FieldError): String =
    e.words.ifEmpty { ModuleWords.people(e.key, e.args) }

@Composable
fun StartFreePage(
    shop: FreeShop,
    onBack: () -> Unit,
    onStarted: (Session) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The model is rebuilt when the shop changes. Its work runs in this composition's scope, so it
    // is cancelled when the page leaves composition.
    val model = remember(shop) { StartFreeModel(shop, scope) }
    val code = model.code
    // This step index counts from 0 while the SetupStep numbers count from 1. A non-null code is
    // the only thing that moves the page to the recovery step.
    val step = if (code != null) 1 else 0
    // Back is handled only on the first step, and ignored while the shop is being made.
    BackHandler(enabled = code == null) { if (!model.making) onBack() }
    val steps = remember {
        listOf(
            SetupStep(1, Words.t("free_step_shop")),
            SetupStep(2, Words.t("free_recovery_title")),
        )
    }

    SetupFrame(
        steps = steps,
        current = step,
        finished = { started -> started == 0 && code != null },
        back = if (code != null) null else SetupButton(
            Words.t("back"), SetupIcons.back, !model.making, "FreeBack", onBack,
        ),
        next = if (code != null) {
            // This hands the session to onStarted through the model, and only after the code has
            // been shown.
            SetupButton(
                Words.t("free_recovery_copy"), Icons.Filled.Done, tag = "FreeWroteIt",
            ) { model.done(onStarted) }
        } else {
            SetupButton(
                Words.t("free_start"), Icons.Filled.Storefront, !model.making, "FreeStart",
            ) { model.start() }
        },
        title = Words.t("free_start"),
    ) { current ->
        if (current == 0) {
            StartForm(model)
        } else {
            InfoBar(
                BarTone.Success,
                title = Words.t("free_welcome_title"),
                detail = Words.t("free_welcome_device"),
                testTag = "FreeWelcome",
            )
            // This reads model.code again rather than the captured code, so orEmpty keeps the text
            // non-null if the code is null when this content is drawn.
            RecoveryCode(model.code.orEmpty(), Words.t("free_recovery_lead"))
        }
    }
}

@Composable
private fun StartForm(model: StartFreeModel) {
    val form = model.form
    val errors = model.errors
    // Fields and buttons are enabled only while no shop is being made.
    val working = !model.making
    val focus = LocalFocusManager.current
    val company = remember { FocusRequester() }
    // The free-tier caps are read once and kept for as long as the form stays composed.
    val caps = remember { freeTierCaps() }
    val tablet = LocalTablet.current

    SetupLead(Words.t("free_start_lead"))
    // Free-tier caps, read from the core.
    InfoBar(
        BarTone.Info,
        title = Words.t(
            "free_welcome_limits",
            caps.items, caps.salesPerMonth, caps.people, caps.reportDays,
        ),
        detail = Words.t("free_welcome_bir"),
        testTag = "FreeLimitsLead",
    )

    Section(Words.t("free_section_shop"))
    // Each edit names the key its errors are reported under. That key must match the one used to
    // read errors for the field.
    FreeField(
        form.shopName, { model.edit({ f -> f.copy(shopName = it) }, "shop_name") },
        ModuleWords.l("config_company"),
        errors["shop_name"], working, "FreeShopName", Modifier.focusRequester(company),
        capital = KeyboardCapitalization.Words,
    ) { focus.moveFocus(FocusDirection.Down) }
    FreeField(
        form.branchName, { model.edit({ f -> f.copy(branchName = it) }, "branch_name") },
        ModuleWords.l("config_stock_location"),
        errors["branch_name"], working, "FreeBranch",
        capital = KeyboardCapitalization.Words,
        hint = Words.t("free_branch_hint"),
    ) { focus.moveFocus(FocusDirection.Down) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            ModuleWords.l("employees_language"),
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The stored language is one of these exact tags, and a button shows as selected only on
        // an exact match.
        val langs = listOf("en-US" to Words.t("free_lang_en"), "tl-PH" to Words.t("free_lang_tl"))
        SingleChoiceSegmentedButtonRow(
            Modifier
                .fillMaxWidth()
                .testTag("FreeLanguage"),
        ) {
            langs.forEachIndexed { i, (code, label) ->
                SegmentedButton(
                    selected = form.language == code,
                    onClick = { model.edit({ f -> f.copy(language = code) }, "language") },
                    shape = SegmentedButtonDefaults.itemShape(i, langs.size),
                    enabled = working,
                    modifier = Modifier
                        .heightIn(min = 48.dp)
                        .testTag("FreeLanguage_$code"),
                ) { Text(label, maxLines = 1) }
            }
        }
        // A language error is shown under the buttons, since segmented buttons have no supporting
        // text.
        errors["language"]?.let { FieldProblem(it) }
    }

    Section(Words.t("free_section_owner"))
    // Side by side on a tablet, stacked on a phone.
    TwoFields(tablet,
        { fm -> FreeField(
            form.firstName, { model.edit({ f -> f.copy(firstName = it) }, "first_name") },
            ModuleWords.l("common_first_name"),
            errors["first_name"], working, "FreeFirstName",
            fm,
            capital = KeyboardCapitalization.Words,
        ) { focus.moveFocus(FocusDirection.Next) } },
        { fm -> FreeField(
            form.lastName, { model.edit({ f -> f.copy(lastName = it) }, "last_name") },
            ModuleWords.l("common_last_name"),
            errors["last_name"], working, "FreeLastName",
            fm,
            capital = KeyboardCapitalization.Words,
        ) { focus.moveFocus(FocusDirection.Next) } },
    )
    FreeField(
        form.username, { model.edit({ f -> f.copy(username = it) }, "username") },
        ModuleWords.l("employees_username"),
        errors["username"], working, "FreeUsername",
        keyboard = KeyboardType.Ascii,
    ) { focus.moveFocus(FocusDirection.Next) }
    TwoFields(tablet,
        { fm -> FreeField(
            form.email, { model.edit({ f -> f.copy(email = it) }, "email") },
            ModuleWords.l("common_email"),
            errors["email"], working, "FreeEmail",
            fm,
            keyboard = KeyboardType.Email,
            hint = Words.t("free_optional"),
        ) { focus.moveFocus(FocusDirection.Next) } },
        { fm -> FreeField(
            form.phone, { model.edit({ f -> f.copy(phone = it) }, "phone_number") },
            ModuleWords.l("common_phone_number"),
            errors["phone_number"], working, "FreePhone",
            fm,
            keyboard = KeyboardType.Phone,
            hint = Words.t("free_optional"),
        ) { focus.moveFocus(FocusDirection.Next) } },
    )
    TwoFields(tablet,
        { fm -> FreeField(
            form.password, { model.edit({ f -> f.copy(password = it) }, "password") },
            ModuleWords.l("employees_password"),
            errors["password"], working, "FreePassword",
            fm,
            password = true,
        ) { focus.moveFocus(FocusDirection.Next) } },
        { fm -> FreeField(
            form.repeatPassword, { model.edit({ f -> f.copy(repeatPassword = it) }, "repeat_password") },
            ModuleWords.l("employees_repeat_password"),
            errors["repeat_password"], working, "FreeRepeat",
            fm,
            password = true,
            last = true,
        ) { focus.clearFocus(); model.start() } },
    )

    if (model.making) SetupWorking(Words.t("free_making"), "FreeMaking")

    // A failure that is not tied to one field is shown here.
    model.problem?.let { cause ->
        InfoBar(BarTone.Error, title = cause, testTag = "FreeProblem")
    }
    // This general prompt appears whenever at least one field has an error. It is separate from
    // the single problem message above.
    if (errors.isNotEmpty()) {
        InfoBar(BarTone.Error, title = Words.t("free_fix_fields"), testTag = "FreeFix")
    }

    val starting = LocalStarting.current
    // This runs again whenever the starting flag changes, and it only asks for focus once the flag
    // is false. requestFocus throws IllegalStateException if the requester is not yet attached to
    // a field, and that case is skipped.
    LaunchedEffect(starting) {
        if (!starting) {
            try {
                company.requestFocus()
            } catch (e: IllegalStateException) {
                // The field may not be attached yet.
            }
        }
    }
}

@Composable
private fun Section(title: String) {
    Text(
        title,
        modifier = Modifier.padding(top = 4.dp),
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.onSurface,
    )
}

// Two columns at tablet width, one below it.
@Composable
private fun TwoFields(
    tablet: Boolean,
    first: @Composable (Modifier) -> Unit,
    second: @Composable (Modifier) -> Unit,
) {
    // Weight is only valid inside a Row, so on a phone each field gets a plain modifier and fills
    // the width by itself.
    if (tablet) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Equal weights split the row in half, with 12 dp between the two fields.
            first(Modifier.weight(1f))
            second(Modifier.weight(1f))
        }
    } else {
        first(Modifier)
        second(Modifier)
    }
}

@Composable
private fun FreeField(
    value: String,
    onValue: (String) -> Unit,
    label: String,
    error: String?,
    enabled: Boolean,
    tag: String,
    modifier: Modifier = Modifier,
    keyboard: KeyboardType = KeyboardType.Text,
    capital: KeyboardCapitalization = KeyboardCapitalization.None,
    password: Boolean = false,
    hint: String? = null,
    last: Boolean = false,
    onNext: () -> Unit,
) {
    // An error replaces the hint. Only the error text carries a test tag, the field tag plus
    // "Error".
    val supporting: (@Composable () -> Unit)? = when {
        error != null -> { { Text(error, Modifier.testTag("${tag}Error")) } }
        hint != null -> { { Text(hint) } }
        else -> null
    }
    OutlinedTextField(
        value = value, onValueChange = onValue,
        modifier = modifier
            .fillMaxWidth()
            .testTag(tag),
        enabled = enabled,
        label = { Text(label) },
        supportingText = supporting,
        isError = error != null,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            capitalization = capital,
            autoCorrectEnabled = false,
            keyboardType = if (password) KeyboardType.Password else keyboard,
            imeAction = if (last) ImeAction.Done else ImeAction.Next,
        ),
        keyboardActions = KeyboardActions(
            onNext = { onNext() },
            onDone = { onNext() },
        ),
        singleLine = true,
    )
}

@Composable
private fun FieldProblem(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 16.dp),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall,
    )
}

// Shows the recovery code with a button that copies it.
@Composable
fun RecoveryCode(code: String, lead: String) {
    val context = LocalContext.current
    val reduce = rememberReduceMotion()
    // Once copied, the button stays on "copied".
    val copied = remember { mutableStateOf(false) }
    SetupLead(lead)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .semantics {
                // The code is spelled out one character at a time for screen readers, so "AB12" is
                // announced as "A B 1 2" rather than as a word or a number.
                contentDescription =
                    Words.t("free_recovery_title") + ": " +
                    code.toList().joinToString(" ")
            },
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.secondaryContainer,
    ) {
        Column(
            Modifier.padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Filled.Key, null,
                    tint = MaterialTheme.colorScheme.onSecondaryContainer,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    Words.t("free_recovery_title"),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                )
            }
            // With reduced motion, only a short fade is used. Otherwise the new code fades in
            // while scaling up from 95% over 220 ms, and the old code fades out over 160 ms.
            AnimatedContent(
                targetState = code,
                transitionSpec = {
                    if (reduce) {
                        fadeIn(tween(120)) togetherWith fadeOut(tween(100))
                    } else {
                        (fadeIn(tween(220, easing = Motion.easeOut)) +
                            scaleIn(tween(220, easing = Motion.easeOut), initialScale = .95f)) togetherWith
                            fadeOut(tween(160, easing = Motion.easeExit))
                    }
                },
                label = "code",
                content = recoveryCodeLambda,
            )
            FilledTonalButton(
                onClick = {
                    copy(context, code)
                    copied.value = true
                },
                modifier = Modifier.testTag("RecoveryCopy"),
            ) {
                ButtonWords(
                    if (copied.value) Icons.Filled.Check else Icons.Filled.ContentCopy,
                    Words.t(if (copied.value) "free_copied" else "free_copy"),
                )
            }
        }
    }
    InfoBar(
        BarTone.Warning,
        title = Words.t("free_recovery_once"),
        testTag = "RecoveryOnce",
    )
}

private fun copy(context: Context, code: String) {
    // Without a clipboard service, nothing is copied.
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    cm.setPrimaryClip(
        ClipData.newPlainText(Words.t("free_recovery_title"), code).apply {
            // Marks the clip as sensitive so the system hides its preview.
            description.extras = PersistableBundle().apply {
                // The key is the value of ClipDescription.EXTRA_IS_SENSITIVE. Systems before
                // Android 13 ignore it.
                putBoolean("android.content.extra.IS_SENSITIVE", true)
            }
        },
    )
}

/**
 * Recovers the free shop's owner with the one-time recovery code and a new password, then shows
 * the new recovery code before handing over the recovered device and the owner's session.
 * [onReopened] gets the device to use again after a failed attempt.
 */
@Composable
fun RecoverPage(
    shop: FreeShop,
    device: OpenDevice,
    onBack: () -> Unit,
    onReopened: (OpenDevice) -> Unit,
    onRecovered: (OpenDevice, Session) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Keyed on the shop only: a failed attempt hands back a reopened device through onReopened,
    // and the model must outlive that to show why the attempt failed.
    val model = remember(shop) { RecoverModel(shop, device, scope, onReopened) }
    val code = model.newCode
    // Back leaves only before recovery and never while an attempt runs.
    BackHandler(enabled = code == null) { if (!model.working) onBack() }
    val steps = remember {
        listOf(
            SetupStep(1, Words.t("free_recovery_forgot")),
            SetupStep(2, Words.t("free_recovery_title")),
        )
    }
    val focus = LocalFocusManager.current
    val working = !model.working
    SetupFrame(
        steps = steps,
        current = if (code != null) 1 else 0,
        finished = { it == 0 && code != null },
        back = if (code != null) null else SetupButton(
            Words.t("back"), SetupIcons.back, working, "RecoverBack", onBack,
        ),
        // The session goes to the caller only after the new code has been shown.
        next = if (code != null) {
            SetupButton(Words.t("free_recovery_copy"), Icons.Filled.Done, tag = "RecoverWroteIt") { model.done(onRecovered) }
        } else {
            SetupButton(Words.t("free_recovery_forgot"), Icons.Filled.LockReset, working, "RecoverGo") { model.recover() }
        },
        title = Words.t("free_recovery_forgot"),
    ) { current ->
        if (current == 0) {
            FreeField(
                model.code, { model.code = it; model.typed("code") },
                Words.t("free_recovery_title"), model.errors["code"], working, "RecoverCode",
                capital = KeyboardCapitalization.Characters,
            ) { focus.moveFocus(FocusDirection.Down) }
            FreeField(
                model.password, { model.password = it; model.typed("password") },
                ModuleWords.l("employees_password"), model.errors["password"], working, "RecoverPassword",
                password = true,
            ) { focus.moveFocus(FocusDirection.Down) }
            FreeField(
                model.repeat, { model.repeat = it; model.typed("repeat_password") },
                ModuleWords.l("employees_repeat_password"), model.errors["repeat_password"], working, "RecoverRepeat",
                password = true, last = true,
            ) { model.recover() }
            model.problem?.let { FieldProblem(it) }
        } else {
            RecoveryCode(code.orEmpty(), Words.t("free_recovery_lead"))
        }
    }
}
