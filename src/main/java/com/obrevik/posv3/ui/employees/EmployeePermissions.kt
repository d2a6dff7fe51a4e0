package com.obrevik.posv3.ui.employees

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.EmployeeSwitch
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.FormHeading
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormRadios
import com.obrevik.posv3.ui.common.FormSwitch
import com.obrevik.posv3.ui.common.FormTicks
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.TextButton

/**
 * The words of a switch: the label the server resolved when it sent one, else its label key.
 * The switch's [group] does not change them; the review passes it only to say where it sits.
 */
@Suppress("UNUSED_PARAMETER")
internal fun switchWords(def: EmployeeSwitch, group: String): String =
    def.text?.let { labelOf(it) } ?: l(def.labelKey)

/** The permission summaries of the last check or save, above the job and permission pages. */
@Composable
private fun GrantsErrors(e: EmployeeEditorState) {
    if (e.grantsErrors.isNotEmpty()) {
        InfoBar(BarTone.Error, e.grantsErrors.first(), lines = e.grantsErrors.drop(1), testTag = "EmployeeGrantsErrors")
    }
}

/**
 * Job page: the role, which ticks its permissions, then the branches the person may work in,
 * either the same for every part of the app or set per part.
 */
@Composable
internal fun JobSection(e: EmployeeEditorState) {
    val form = e.form
    val locked = form.permissionsReadOnly
    GrantsErrors(e)
    FormRadios(
        label = l("rpos_people_wiz_job"),
        options = form.roles.map { Option(it.role, l(it.labelKey), enabled = !locked) },
        selected = e.role,
        onSelect = { e.pick(it) },
        tag = "EmployeeRole",
    )
    form.roles.firstOrNull { it.role == e.role }?.helpKey?.takeIf { it.isNotEmpty() }?.let { FormNote(l(it)) }
    // Branch choices only matter where the shop has branches and the permissions can be changed.
    if (e.branches.isEmpty() || locked) return
    FormHeading(l("rpos_people_wiz_branch_dt"))
    if (e.mode == "parts") {
        // Only parts whose module is switched on are shown; each ticks its own branches.
        e.parts.filter { it.shown }.forEach { p ->
            Text(l(p.part.labelKey), Modifier.padding(top = 4.dp))
            FormTicks(
                options = p.boxes.map { (box, t) -> Option(box.permissionId, labelOf(box.label), enabled = t.enabled) },
                selected = p.boxes.filter { it.second.checked }.map { it.first.permissionId }.toSet(),
                onChange = { now -> p.boxes.forEach { (box, t) -> if ((box.permissionId in now) != t.checked) e.tickPartBox(box.permissionId, box.permissionId in now) } },
                modifier = Modifier.testTag("EmployeePart_${p.part.moduleId}"),
            )
        }
        TextButton(onClick = { e.same() }, modifier = Modifier.testTag("EmployeeBranchSame"),
            content = ComposableSingletonsEmployeePermissions.sameBranchButtonContent)
    } else {
        FormTicks(
            options = e.branches.map { (b, t) -> Option(b.locationId, b.name, enabled = t.enabled) },
            selected = e.branches.filter { it.second.checked }.map { it.first.locationId }.toSet(),
            onChange = { now -> e.branches.forEach { (b, t) -> if ((b.locationId in now) != t.checked) e.tickBranch(b.locationId, b.locationId in now) } },
            modifier = Modifier.testTag("EmployeeBranches"),
        )
        // Splitting only makes sense when there are parts to set branches for.
        if (e.parts.isNotEmpty()) {
            TextButton(onClick = { e.split() }, modifier = Modifier.testTag("EmployeeBranchSplit"),
                content = ComposableSingletonsEmployeePermissions.splitBranchButtonContent)
        }
    }
}

/** Phone page outside the wizard: every permission group, one under the other. */
@Composable
internal fun PermissionsSection(e: EmployeeEditorState) {
    GrantsErrors(e)
    EmployeeEditorState.GROUPS.forEach { (group, _) -> GroupSection(e, group, showAll = true) }
}

/**
 * One permission group's switches; under a ticked reports switch, the count of ticked reports
 * opens the list of reports. [showAll] is set where all groups share one page, so each group
 * carries its own heading.
 */
@Composable
internal fun GroupSection(e: EmployeeEditorState, group: String, showAll: Boolean) {
    val rows = e.switches.firstOrNull { it.first == group }?.second ?: return
    // A role-only or read-only form shows the switches but leaves them to the role.
    val locked = e.form.permissionsReadOnly || e.form.roleOnly
    if (showAll) FormHeading(l("rpos_people_perm_group_$group")) else GrantsErrors(e)
    rows.forEach { (def, t) ->
        FormSwitch(
            label = switchWords(def, group),
            checked = t.checked,
            onCheckedChange = { e.turn(def.permissionId, it) },
            enabled = t.enabled && !locked,
            testTag = "EmployeeSwitch_${def.permissionId}",
        )
        def.helpKey?.takeIf { it.isNotEmpty() }?.let { FormNote(l(it)) }
        if (def.permissionId == "reports" && t.checked && e.reports.isNotEmpty()) {
            TextButton(onClick = { e.reportsOpen = !e.reportsOpen }, modifier = Modifier.testTag("EmployeeReportsOpen")) {
                Text(e.reportsCount)
            }
            if (e.reportsOpen) e.reports.forEach { (r, rt) ->
                FormSwitch(
                    label = labelOf(r.label),
                    checked = rt.checked,
                    onCheckedChange = { e.tickReport(r.permissionId, it) },
                    enabled = rt.enabled && !locked,
                    compact = true,
                    testTag = "EmployeeReport_${r.permissionId}",
                    modifier = Modifier.padding(start = 16.dp),
                )
            }
        }
    }
}
