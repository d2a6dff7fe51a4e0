package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.obrevik.pos.core.ReceivingScreenLine

@Composable
fun LineEditor(model: ReceivingModel, line: ReceivingScreenLine, onClose: () -> Unit) {
    // Platform default width is turned off so the full-size Surface below can fill the screen
    // instead of a narrow dialog box.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        LineForm(model, line, onClose)
    }
}

@Composable
fun LineForm(model: ReceivingModel, line: ReceivingScreenLine, onClose: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    // If there is no screen or no fields for this line, nothing is drawn, so the dialog opens
    // empty.
    val screen = model.screen ?: return
    val f = model.fields[line.line] ?: return
    // These states are seeded from the fields only once and have no key, so edits stay local until
    // saved and later changes to the fields do not refresh an open form.
    val packs = remember { mutableStateOf(f.packs) }
    val pack = remember { mutableStateOf(f.pack) }
    val cost = remember { mutableStateOf(f.cost) }
    val srp = remember { mutableStateOf(f.srp) }
    val serial = remember { mutableStateOf(f.serial) }
    val expiry = remember { mutableStateOf(f.expiry) }
    val saved = remember { mutableStateOf(false) }
    Surface(modifier = Modifier.fillMaxSize().testTag("recv-line-editor"), color = colors.surface) {
        // Editable fields and actions of the line, kept in the states above
        LineFormContent(onClose, f, line, model, packs, pack, cost, srp, serial, expiry, screen, colors, saved)
    }
}

private fun lineFormPacks(packs: MutableState<String>) = packs.value

private fun lineFormPack(pack: MutableState<String>) = pack.value

private fun lineFormCost(cost: MutableState<String>) = cost.value

private fun lineFormSrp(srp: MutableState<String>) = srp.value

private fun lineFormSerial(serial: MutableState<String>) = serial.value

private fun lineFormExpiry(expiry: MutableState<String>) = expiry.value

private fun lineFormSaved(saved: MutableState<Boolean>) = saved.value

private fun lineFormSetSaved(saved: MutableState<Boolean>, v: Boolean) { saved.value = v }

// Copies the edited values back into the line fields, sends the line only if it changed, then closes
fun lineFormSave(f: LineFields, line: ReceivingScreenLine, model: ReceivingModel, onClose: () -> Unit, packs: MutableState<String>, pack: MutableState<String>, cost: MutableState<String>, srp: MutableState<String>, serial: MutableState<String>, expiry: MutableState<String>) {
    // The fields must be updated before the changed check, or it would compare the old values.
    f.packs = lineFormPacks(packs); f.pack = lineFormPack(pack); f.cost = lineFormCost(cost); f.srp = lineFormSrp(srp)
    f.serial = lineFormSerial(serial); f.expiry = lineFormExpiry(expiry)
    // Saving an unchanged line sends nothing but still closes the form.
    if (f.changed(line)) model.sendLine(line)
    onClose()
}
