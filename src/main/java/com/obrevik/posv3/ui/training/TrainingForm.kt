/*
 * Renders a training request form as four steps inside FormHost, with each step composable reading
 * and writing fields directly on one shared TrainingFormState, so values entered on one step
 * remain when the user moves to another. FormHost passes the step index to the content lambda, and
 * the when block maps that index to a step. Field errors are read with s.error using keys such as
 * "dates_0", "location_id" or "tracks". When form becomes null, the last state received is still
 * rendered, with false passed as FormHost's first argument. Closing calls onClose and the send
 * button calls onSend.
 */
package com.obrevik.posv3.ui.training

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormDate
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormPair
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option

/**
 * Training request screen, shown as a multi-step form inside FormHost:
 * when, where, who and contact.
 */
@Composable
fun TrainingFormView(
    form: TrainingFormState?,
    onClose: () -> Unit,
    onSend: () -> Unit,
) {
    // Holds the last non-null form, so content can still be drawn after the caller passes null.
    var state by remember { mutableStateOf(form) }
    // Runs on every recomposition, so a new non-null form always replaces the remembered one,
    // while a null leaves it unchanged.
    if (form != null) state = form
    // If no form has ever arrived, nothing is composed at all.
    val s = state ?: return
    FormHost(
        form != null,
        title = Words.t("training_form_title"),
        onBack = onClose,
        steps = s.steps,
        errors = s.errors,
        send = FormButton(ModuleWords.l("rpos_training_send"), Icons.AutoMirrored.Filled.Send, sendTag = "TrainingSend", onClick = onSend),
        testTag = "TrainingForm",
    ) { index ->
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // Indexes 0 to 2 choose a fixed step, and every other index, including 3, shows the
            // contact step.
            when (index) {
                0 -> WhenStep(s)
                1 -> WhereStep(s)
                2 -> WhoStep(s)
                else -> ContactStep(s)
            }
        }
    }
}

@Composable
private fun Intro(key: String) {
    // Intro text is looked up by key and drawn in the brand's muted colour.
    Text(ModuleWords.l(key), style = MaterialTheme.typography.bodyMedium, color = LocalBrand.current.muted)
}

@Composable
private fun WhenStep(s: TrainingFormState) {
    Intro("rpos_training_when_intro")
    // Each time id becomes an option whose label key is built from the id, so an id x is shown
    // with the text for "rpos_training_time_x".
    val timeOptions = s.form.times.map { Option(it, ModuleWords.l("rpos_training_time_$it")) }
    // Each row pairs a date with a start time. Only the first date is required.
    for (i in s.dates.indices) {
        // Row numbers are 1-based for labels and test tags, so i = 0 gives "TrainingDate1".
        val n = i + 1
        val dateLabel = ModuleWords.l("rpos_training_date_n", n.toString())
        // The date and the time both use index i, which ranges over s.dates, so s.times must have
        // at least as many entries as s.dates. Each edit writes straight back into that slot.
        FormPair(
            a = { m ->
                FormDate(
                    label = if (i == 0) ModuleWords.required(dateLabel) else dateLabel, value = s.dates[i], onValue = { s.dates[i] = it }, modifier = m,
                    error = s.error("dates_$i"), testTag = "TrainingDate$n",
                    min = s.form.min, max = s.form.max,
                )
            },
            b = { m ->
                FormChoice(
                    label = ModuleWords.l("rpos_training_time"),
                    options = timeOptions,
                    value = s.times[i], onValue = { s.times[i] = it }, modifier = m,
                    testTag = "TrainingTime$n",
                )
            },
        )
    }
    // The help note comes after all the date rows.
    FormNote(ModuleWords.l("rpos_training_help_dates"))
}

@Composable
private fun WhereStep(s: TrainingFormState) {
    Intro("rpos_training_where_intro")
    Column {
        // The stored value is the branch's locationId and the text shown is its name. Errors are
        // looked up under "location_id", not "branch".
        FormChoice(
            label = ModuleWords.required(ModuleWords.l("rpos_training_branch")),
            options = s.form.branches.map { Option(it.locationId, it.name) },
            value = s.branch, onValue = { s.branch = it },
            error = s.error("location_id"), testTag = "TrainingBranch",
        )
        FormNote(ModuleWords.l("rpos_training_help_branch"), Modifier.padding(top = 4.dp))
    }
    Column {
        // The address is limited to 300 characters and shown over three lines.
        FormText(
            label = ModuleWords.required(ModuleWords.l("rpos_training_address")),
            value = s.address, onValue = { s.address = it },
            error = s.error("address"), lines = 3, maxLength = 300, testTag = "TrainingAddress",
        )
        FormNote(ModuleWords.l("rpos_training_help_address"), Modifier.padding(top = 4.dp))
    }
}

@Composable
private fun WhoStep(s: TrainingFormState) {
    Intro("rpos_training_who_intro")
    Column {
        // Participants is held as text of at most three characters. The Number keyboard only
        // selects the input keyboard and does not itself reject other characters.
        FormText(
            label = ModuleWords.required(ModuleWords.l("rpos_training_participants")),
            value = s.participants, onValue = { s.participants = it },
            keyboard = KeyboardType.Number, maxLength = 3,
            modifier = Modifier.width(200.dp),
            error = s.error("participants"), testTag = "TrainingParticipants",
        )
        FormNote(ModuleWords.l("rpos_training_help_participants"), Modifier.padding(top = 4.dp))
    }

    // The tracks — several can be chosen at once. The required mark is on the
    // group label.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Read once here and reused for the colours of the group label and every track row.
        val brand = LocalBrand.current
        Text(
            ModuleWords.required(ModuleWords.l("rpos_training_tracks")),
            style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
            color = brand.ink,
        )
        // Each offered track is checked when its id is in s.tracks, and toggling it adds or
        // removes that id from the set.
        s.form.tracks.forEach { id ->
            val on = id in s.tracks
            // The whole row, at least 48dp tall, is the toggle target and reports itself as a
            // checkbox for accessibility.
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .toggleable(value = on, role = Role.Checkbox, onValueChange = { if (it) s.tracks.add(id) else s.tracks.remove(id) })
                    .testTag("TrainingTrack_$id"),
                verticalAlignment = Alignment.Top,
            ) {
                // The row handles the toggle; the box only shows the state.
                Checkbox(checked = on, onCheckedChange = null, modifier = Modifier.padding(top = 2.dp))
                // Gap between the box and the text column.
                Spacer(Modifier.width(12.dp))
                // Label and help text sit beside the box.
                Column(Modifier.weight(1f).padding(top = 2.dp)) {
                    // Each track's title and help text come from keys built from its id, with
                    // "_help" appended for the help text.
                    Text(ModuleWords.l("rpos_training_track_$id"), style = MaterialTheme.typography.bodyLarge, color = brand.ink, fontWeight = FontWeight.Medium)
                    Text(ModuleWords.l("rpos_training_track_${id}_help"), style = MaterialTheme.typography.bodySmall, color = brand.muted)
                }
            }
        }
        // A single error for the whole group is shown below the list, and only when
        // s.error("tracks") returns text.
        s.error("tracks")?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(start = 16.dp)) }
    }
}

@Composable
private fun ContactStep(s: TrainingFormState) {
    Intro("rpos_training_contact_intro")
    Column {
        // Contact name is required and limited to 80 characters.
        FormText(
            label = ModuleWords.required(ModuleWords.l("rpos_training_contact_name")),
            value = s.contactName, onValue = { s.contactName = it },
            error = s.error("contact_name"), maxLength = 80, testTag = "TrainingContactName",
        )
        FormNote(ModuleWords.l("rpos_training_help_contact_name"), Modifier.padding(top = 4.dp))
    }
    Column {
        // The phone number is required, uses the phone keyboard and is limited to 60 characters.
        FormText(
            label = ModuleWords.required(ModuleWords.l("rpos_training_contact_phone")),
            value = s.contactPhone, onValue = { s.contactPhone = it },
            keyboard = KeyboardType.Phone, maxLength = 60,
            error = s.error("contact_phone"), testTag = "TrainingContactPhone",
        )
        FormNote(ModuleWords.l("rpos_training_help_contact_phone"), Modifier.padding(top = 4.dp))
    }
    Column {
        // Notes is the only field on this step not marked as required, and it allows up to 1000
        // characters.
        FormText(
            label = ModuleWords.l("rpos_training_notes"),
            value = s.notes, onValue = { s.notes = it },
            error = s.error("notes"), lines = 3, maxLength = 1000, testTag = "TrainingNotes",
        )
        FormNote(ModuleWords.l("rpos_training_help_notes"), Modifier.padding(top = 4.dp))
    }
}
