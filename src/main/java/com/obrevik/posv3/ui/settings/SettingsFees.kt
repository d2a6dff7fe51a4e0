/*
 * Renders the settings card that sums up fees for each e-wallet, and the sheet that edits one
 * wallet's fees. FeesCard lists each wallet's service lines and, when setting is allowed, shows a
 * button that passes the wallet id to actions.fees. FeesEditor builds its sheet from a
 * FeesFormState: FeesService draws each service's percent and minimum fields, and FeeEditableBox
 * draws the checkbox. Field edits write straight into the matching entries of the state's values,
 * and the checkbox writes into feeEditable. While saving is set, the percent and minimum fields
 * and the save button are disabled.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SettingsFeesService
import com.obrevik.pos.core.SettingsWalletFees
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.ModuleWords

/** Per-e-wallet fee summary plus Set Fee per wallet. */
@Composable
internal fun FeesCard(f: SettingsWalletFees, paired: Boolean, actions: SettingsActions) {
    val brand = LocalBrand.current
    val wide = LocalTablet.current
    Part(null, tag = "SettingsFees") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Percent, null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(8.dp))
            Text(f.title, modifier = Modifier.testTag("SettingsFeesTitle"), color = brand.ink, style = MaterialTheme.typography.titleMedium)
        }
        if (f.lead.isNotEmpty()) Text(f.lead, color = brand.soft, style = MaterialTheme.typography.bodyMedium)
        // The web note shows only when the device is paired and setting is allowed; paired also
        // swaps the button icon and extends its accessible description below.
        if (paired && f.canSet) FormNote(Words.t("settings_fees_web"), modifier = Modifier.testTag("SettingsFeesWeb"))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // On tablets each wallet tile is a fixed 340dp, so FlowRow can fit several per row; on
            // phones each tile fills the width, one per row.
            f.wallets.forEach { wallet ->
                Surface(
                    modifier = (if (wide) Modifier.width(340.dp) else Modifier.fillMaxWidth())
                        .testTag("SettingsFeesWallet${wallet.walletId}"),
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.surfaceContainerHigh,
                ) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                        Text(wallet.name, color = brand.ink, style = MaterialTheme.typography.titleSmall)
                        wallet.services.forEach { line ->
                            Text(
                                "${line.label}: ${line.text}",
                                modifier = Modifier.testTag("SettingsFeesLine${wallet.walletId}_${line.service}"),
                                color = if (line.state == "off") brand.muted else brand.soft,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        if (f.canSet) {
                            // The whole if expression is the right operand of +, so paired gives
                            // setTitle followed by ". " and the browser note, and unpaired gives
                            // setTitle alone.
                            val a11y = wallet.setTitle + if (paired) ". " + Words.t("home_opens_browser") else ""
                            FilledTonalButton(
                                onClick = { actions.fees(wallet.walletId) },
                                modifier = Modifier.padding(top = 4.dp).testTag("SettingsFeesSet${wallet.walletId}").semantics { contentDescription = a11y },
                            ) { ButtonWords(if (paired) Icons.AutoMirrored.Filled.OpenInNew else Icons.Filled.Tune, f.set) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The wallet fees editor sheet. The fee-editable checkbox writes its value
 * to the form state.
 */
@Composable
internal fun FeesEditor(f: FeesFormState, open: Boolean, onSave: () -> Unit, onClose: () -> Unit) {
    val form = f.form
    val brand = LocalBrand.current
    val problem = f.problem
    val title = form.title
    // Order of precedence: a problem outranks the form alert, which outranks field error lines. A
    // blank problem message is dropped, leaving just the title. When none of the three applies,
    // errors is null and FormHost gets no error block.
    val errors = when {
        problem != null -> FormErrors(problem.title, listOfNotNull(problem.message.takeIf { it.isNotBlank() }))
        form.alert.isNotEmpty() -> FormErrors(form.alert)
        f.errorLines.isNotEmpty() -> FormErrors(ModuleWords.l("common_correct_errors"), f.errorLines)
        else -> null
    }
    // Disabled while saving so the save action cannot be started again before the current save
    // ends.
    val button = FormButton(form.submit, Icons.Filled.Save, enabled = !f.saving, tag = "FeesSave", onClick = onSave)
    FormHost(open, title, onClose, errors = errors, button = button, testTag = "FeesForm") {
        if (form.lead.isNotEmpty()) Text(form.lead, modifier = Modifier.testTag("FeesLead"), color = brand.soft, style = MaterialTheme.typography.bodyMedium)
        // One FeesService block is drawn for each service line, in the order the form lists them.
        form.services.forEach { line -> FeesService(f, line) }
        // The checkbox writes straight into f.feeEditable; unlike the text fields, it is not
        // disabled while saving.
        FeeEditableBox(form.editableLabel, form.editableHelp, f.feeEditable, onChange = { f.feeEditable = it })
    }
}

@Composable
private fun FeesService(state: FeesFormState, line: SettingsFeesService) {
    val brand = LocalBrand.current
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("FeesService_${line.service}"),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only the "cash_in" service gets the downward arrow; any other service name shows
                // the upward arrow.
                Icon(if (line.service == "cash_in") Icons.Filled.ArrowDownward else Icons.Filled.ArrowUpward, null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(8.dp))
                Text(line.label, color = brand.ink, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            }
            // Step mode shows only the steps note, with no editable percent or minimum fields.
            if (line.mode == "step") {
                Text(line.stepsNote, modifier = Modifier.testTag("FeesSteps_${line.service}"), color = brand.soft, style = MaterialTheme.typography.bodyMedium)
            } else {
                // Both keys must be present in state.values. If either is missing, return@Column
                // ends the column after the header row, so no fields, "of" text or help are drawn.
                val pct = state.values[line.percentKey] ?: return@Column
                val min = state.values[line.minimumKey] ?: return@Column
                // Each field is a lambda that takes a Modifier, so the same field can get weight
                // in the wide Row or fillMaxWidth when stacked. An empty error string becomes
                // null, which means no error is shown.
                val percent: @Composable (Modifier) -> Unit = { m ->
                    FormText(line.percentLabel, pct.value, { pct.value = it }, m, line.percentError.ifEmpty { null },
                        enabled = !state.saving, keyboardType = KeyboardType.Decimal, singleLine = true,
                        tag = "FeesField_${line.percentKey}", suffix = "%")
                }
                val minimum: @Composable (Modifier) -> Unit = { m ->
                    FormText(line.minimumLabel, min.value, { min.value = it }, m, line.minimumError.ifEmpty { null },
                        enabled = !state.saving, keyboardType = KeyboardType.Decimal, singleLine = true,
                        tag = "FeesField_${line.minimumKey}", prefix = "₱")
                }
                // Wide screens: percent, "of" and minimum on one line, the
                // "of" text between the two fields. Phone: stacked, same order.
                if (LocalTablet.current) {
                    // Top alignment keeps both fields level when one of them shows an error line
                    // and grows taller.
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                        percent(Modifier.weight(1f))
                        // The "of" text is measured first and capped at 150dp; the two weight(1f)
                        // fields then split the remaining width equally. The 20dp top padding
                        // lowers the text inside the top-aligned row.
                        Text(
                            line.percentOf,
                            modifier = Modifier.padding(top = 20.dp).widthIn(max = 150.dp),
                            color = brand.soft,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        minimum(Modifier.weight(1f))
                    }
                } else {
                    // On phones all three pieces stack in the same order as on wide screens, each
                    // at full width for the fields.
                    percent(Modifier.fillMaxWidth())
                    Text(line.percentOf, color = brand.soft, style = MaterialTheme.typography.bodyMedium)
                    minimum(Modifier.fillMaxWidth())
                }
                // Help is shown only when non-empty, below the minimum field.
                if (line.help.isNotEmpty()) FormNote(line.help)
            }
        }
    }
}

/**
 * A labelled checkbox row whose whole row is the toggle; the test tag sits
 * on the row.
 */
@Composable
private fun FeeEditableBox(label: String, help: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    val brand = LocalBrand.current
    // toggleable with Role.Checkbox makes the whole row one toggle target for touch and
    // accessibility, and heightIn keeps it at least 48dp tall.
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).toggleable(value = checked, role = Role.Checkbox, onValueChange = onChange).testTag("FeesField_fee_editable"),
        verticalAlignment = Alignment.Top,
    ) {
        // A null onCheckedChange makes the checkbox display only, so a tap is handled once by the
        // row's toggleable and not by both.
        Checkbox(checked = checked, onCheckedChange = null, modifier = Modifier.padding(top = 12.dp, end = 12.dp))
        Column(Modifier.weight(1f).padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(label, color = brand.ink, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            // The help line is left out when empty, so the label alone fills the column.
            if (help.isNotEmpty()) Text(help, color = brand.muted, style = MaterialTheme.typography.bodySmall)
        }
    }
}
