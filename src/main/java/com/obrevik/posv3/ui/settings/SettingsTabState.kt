package com.obrevik.posv3.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.obrevik.pos.core.SettingsError
import com.obrevik.pos.core.SettingsField
import com.obrevik.pos.core.SettingsPage
import com.obrevik.pos.core.SettingsRow
import com.obrevik.pos.core.SettingsRowPost
import com.obrevik.posv3.ui.common.FormStep
import com.obrevik.posv3.ui.common.FormSteps
import com.obrevik.posv3.ui.common.PageProblem

/** All live state of one settings tab: the field map, the rows table,
 *  the rows toggle, the inline error lines for the whole tab, and how it
 *  renders — one step per section, plus one extra step for everything a
 *  section cannot hold (rows / archived / extra info / the spots /
 *  switch / wallets / fees pages). */
class SettingsTabState(val page: SettingsPage, val readOnly: Boolean) {

    val fields = LinkedHashMap<String, SettingsFieldState>()
    val sections: List<List<SettingsFieldState>> = page.sections.mapIndexed { i, s ->
        s.items.map { item ->
            SettingsFieldState(item, i).also {
                // Only keyed items outside SHOWN_ONLY become editable fields, while sections keep
                // every item. If two items share a key, the later one wins the map slot.
                if (item.key.isNotEmpty() && item.kind !in SHOWN_ONLY) fields[item.key] = it
            }
        }
    }
    // The extra step, only when the tab actually has something for it.
    val extraStep: Int? = page.takeIf {
        // The extra step's index is sections.size, one past the last section. With three sections
        // it is step 3.
        it.rows != null || it.archived.isNotEmpty() || it.spots != null ||
            it.switch != null || it.wallets != null || it.fees != null || it.info.isNotEmpty()
    }?.let { page.sections.size }
    val steps: FormSteps = FormSteps(
        page.sections.map { FormStep(it.title, sectionIcon(it.id)) } +
            if (extraStep != null) listOf(FormStep(page.title, tabIcon(page.tab))) else emptyList(),
    )
    // The rows table, when the tab has one.
    val rows: SnapshotStateList<SettingsRowState> = mutableStateListOf()
    private var serial = 0L
    private var newRows = 0
    var rowsOn by mutableStateOf(page.rows?.enabled ?: true)

    // Whole-tab inline errors: every message of the last refusal, once each.
    var errorLines by mutableStateOf<List<String>>(emptyList())

    var problem by mutableStateOf<PageProblem?>(null)

    var saving by mutableStateOf(false)

    init {
        // Each row gets the next serial number. Removing a row never frees its number for reuse.
        page.rows?.rows?.forEach { rows += SettingsRowState(it, serial++) }
        newRows = rows.count { it.id == null }
        // A disabled field that a toggle currently forces on is locked.
        fields.values.forEach { f ->
            f.locked = f.item.disabled && script(f.key) == true
        }
    }

    /** The value a controlling toggle forces on a field -
     *  null = ordinary (manual enable/disable applies). */
    private fun script(key: String): Boolean? = when {
        // A toggle forces values only while it exists and is not itself disabled. Destination
        // rules are checked before invoicing, so a key in both sets follows the destination
        // toggle.
        fields["use_destination_based_tax"]?.takeIf { !it.item.disabled } != null && key in DESTINATION_ON ->
            fields["use_destination_based_tax"]!!.on
        fields["use_destination_based_tax"]?.takeIf { !it.item.disabled } != null && key in DESTINATION_OFF ->
            !fields["use_destination_based_tax"]!!.on
        fields["invoice_enable"]?.takeIf { !it.item.disabled } != null && key in INVOICING ->
            when {
                !fields["invoice_enable"]!!.on -> false
                // Without a work_order_enable field, work-order keys stay forced on.
                key in WORK_ORDERS -> fields["work_order_enable"]?.on ?: true
                else -> true
            }
        else -> null
    }

    /**
     * readOnly and locked beat everything. Otherwise a forced value overrides the item's own
     * disabled flag.
     */
    fun enabled(f: SettingsFieldState): Boolean =
        !readOnly && !f.locked && (script(f.key) ?: !f.item.disabled)

    /** Fields with a shownWhen show only under the matching BIR VAT status. */
    fun shown(f: SettingsFieldState): Boolean {
        if (f.item.shownWhen.isEmpty()) return true
        // With no bir_vat_status field, every field shows.
        val status = fields["bir_vat_status"] ?: return true
        // "none" matches an empty status text.
        val needed = f.item.shownWhen.takeUnless { it == "none" } ?: ""
        return needed == status.text
    }

    /** The save button: an editable rows table always saves. Otherwise,
     *  on a tab without rows, any field that can still change saves. */
    val canSave: Boolean
        get() {
            if (readOnly || page.submit.isEmpty()) return false
            page.rows?.let { r ->
                if (r.editable) return true
            }
            // A read-only rows table blocks saving even when its tab has editable fields.
            if (page.rows != null) return false
            return fields.values.any {
                // A disabled field still counts when a toggle drives it.
                it.kind !in SHOWN_ONLY && !it.locked && (!it.item.disabled || script(it.key) != null)
            }
        }

    /** Everything one save posts: the enabled fields' native entries.
     *  Invoice tab: the POSTED_AGAIN fields that a toggle forces off
     *  are posted as well. */
    fun posted(): List<SettingsField> = fields.values
        .filter { f ->
            enabled(f) || page.tab == "invoice" && f.key in POSTED_AGAIN &&
                !readOnly && !f.locked && script(f.key) == false
        }
        .flatMap { it.posted() }

    /** The rows table's wire payload. */
    fun rowsPosted(): List<SettingsRowPost> =
        rows.map { SettingsRowPost(it.id, it.name, it.points) }

    fun addRow() {
        val spec = page.rows ?: return
        // This counts unsaved rows ever added, removed ones included. The first new row gets
        // _new_0 and the second _new_1.
        val idx = newRows++
        // With three rows present, the new name ends in 4. The same name feeds the "%" label.
        val name = "${spec.rowWord} ${rows.size + 1}"
        rows += SettingsRowState(
            SettingsRow(null, "${spec.kind}_new_$idx", name, "", "", "$name %", false), serial++,
        )
    }

    fun removeRow(row: SettingsRowState) {
        rows.remove(row)
    }

    /** Scatter the server's verdict: field findings to their panel, row
     *  findings to the table, and every message to the tab's error lines. */
    fun refused(errors: List<SettingsError>) {
        // Errors from an earlier refusal are cleared so none linger.
        fields.values.forEach { it.error = null }
        rows.forEach { it.error = null }
        // Field findings land on their own panel's step; row findings
        // on the extra step — that is where the table mounts.
        val marks = mutableSetOf<Int>()
        // The core names an unsaved row by its place among the posted new rows.
        var fresh = 0
        val sent = rows.associateWith {
            if (it.id == null) "${page.rows?.kind}_new_${fresh++}" else it.row.field
        }
        errors.forEach { e ->
            fields[e.field]?.let { it.error = e.message; marks += it.step }
            // A row also claims errors keyed to its field plus "_points".
            rows.find { sent[it] == e.field || "${sent[it]}_points" == e.field }
                ?.let { it.error = e.message; if (extraStep != null) marks += extraStep }
        }
        // Repeated messages keep the position of their first occurrence.
        errorLines = errors.map { it.message }.distinct()
        steps.mark(marks)
    }

    fun stepOf(key: String): Int? = fields[key]?.step
        ?: if (key == "machines") page.sections.indexOfFirst { it.id == "bir_machine" }.takeIf { it >= 0 } else null
}
