/*
 * Shows the employee list as a ListPage driven by an EmployeesModel that is created per session
 * and opened once in a LaunchedEffect. The model's list is copied into a ListAnswer and its screen
 * into table columns. Each user action (sort, page, page size, search, retry, clear, delete, edit,
 * save) is launched on the composition's coroutine scope as a call back into the model. The
 * model's changes flag decides whether creating, opening, editing and deleting are offered at all,
 * and its onlineOnly flag adds a notice bar. EmployeeCard and nameOf give the narrow card form of
 * each row.
 */
package com.obrevik.posv3.ui.employees

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.EmployeeListRow
import com.obrevik.pos.core.EmployeesScreen
import com.obrevik.pos.core.PosException
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.AppModules
import com.obrevik.posv3.ui.Avatar
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.ConfirmDialog
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.ListAnswer
import com.obrevik.posv3.ui.common.ListPage
import com.obrevik.posv3.ui.common.ListSearch
import com.obrevik.posv3.ui.common.ListTexts
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.NewButton
import com.obrevik.posv3.ui.common.PageProblem
import com.obrevik.posv3.ui.common.Question
import com.obrevik.posv3.ui.common.RowAction
import com.obrevik.posv3.ui.common.TableColumn
import com.obrevik.posv3.ui.common.TickedAction
import com.obrevik.posv3.ui.common.openOfficePage
import com.obrevik.posv3.ui.common.rememberAsking
import com.obrevik.posv3.ui.common.rememberPageWork
import kotlinx.coroutines.launch

internal fun l(key: String): String = ModuleWords.l(key)

/**
 * Builds a PageProblem for a Forbidden error from the error's key together with the general
 * forbidden wording and fix hint, with again set to false.
 */
fun forbiddenProblem(e: PosException.Forbidden): PageProblem =
    PageProblem(Words.label(e.key, Words.t("problem_forbidden")), Words.t("fix_forbidden"), again = false)

// Appends more to said, closing said with a full stop when it has none.
internal fun joined(said: String, more: String): String {
    // Trailing whitespace is dropped first so the full-stop check sees the real last character:
    // "Saved  " and "Done" give "Saved. Done".
    val s = said.trimEnd()
    // An empty said leaves just " ", which trimStart removes, so the result is more alone; a said
    // already ending in "." only gets a space, so "Saved." and "Done" give "Saved. Done".
    return (if (s.isNotEmpty() && !s.endsWith(".")) "$s. " else "$s ").trimStart() + more
}

// Only these server columns are shown, in this order.
private fun columnsOf(screen: EmployeesScreen?): List<TableColumn<EmployeeListRow>> {
    // A null screen yields no columns at all, so the table has no columns until a screen arrives.
    val serverColumns = screen?.columns ?: return emptyList()
    // Position in this list is both the filter and the sort order: server columns email,
    // first_name and people.person_id come out as person id, first name, email, and keys not
    // listed are dropped.
    val order = listOf("people.person_id", "last_name", "first_name", "email", "phone_number")
    val shown = serverColumns
        .filter { it.key in order }
        .sortedBy { order.indexOf(it.key) }
    // Each column reads one field of the row. The two name columns get no fixed width (null),
    // while id, email and phone have fixed widths, and only the id column has end set.
    return shown.map { column ->
        val title = l(column.labelKey)
        // A column the server marks unsortable gets a null sort key; sortable ones sort by their
        // server key.
        val sortKey = if (column.sortable) column.key else null
        // Because of the filter above, phone_number is the only key that can reach the else
        // branch.
        when (column.key) {
            "people.person_id" -> TableColumn(
                title = title, width = 64.dp, sortKey = sortKey, end = true,
                text = { it.personId.toString() },
            )

            "email" -> TableColumn(
                title = title, width = 240.dp, sortKey = sortKey,
                text = { it.email },
            )

            "first_name" -> TableColumn(
                title = title, width = null, sortKey = sortKey,
                text = { it.firstName },
            )

            "last_name" -> TableColumn(
                title = title, width = null, sortKey = sortKey,
                strong = true,
                text = { it.lastName },
            )

            else -> TableColumn(
                title = title, width = 150.dp, sortKey = sortKey,
                text = { it.phoneNumber },
            )
        }
    }
}

/**
 * Joins first and last name and trims, so a missing first name gives just the last name: empty and
 * "Berg" give "Berg", and both empty give an empty string.
 */
fun nameOf(row: EmployeeListRow): String = "${row.firstName} ${row.lastName}".trim()

/**
 * screenOf decides how the model loads its screen from the service; by default it calls screen(),
 * and any other suspend loader can be passed in instead.
 */
@Composable
fun EmployeesPage(session: Session, screenOf: suspend (EmployeesService) -> EmployeesScreen = { it.screen() }) {
    val work = rememberPageWork(session)
    // Keyed on session, so a new session gets a fresh model while recompositions reuse the same
    // one.
    val model = remember(session) { EmployeesModel(session, work, screenOf) }
    val scope = rememberCoroutineScope()
    val asking = rememberAsking()
    val context = LocalContext.current
    // Runs open once per model instance; if the model is replaced, the effect is cancelled and
    // started again for the new one.
    LaunchedEffect(model) { model.open() }
    // Rebuilt only when the list changes, not on every redraw.
    val answer = remember(model.list) {
        // Stays null while model.list is null; otherwise every paging, sorting and narrowing field
        // of the list is copied across.
        model.list?.let {
            ListAnswer(
                it.rows, it.total, it.offset, it.limit, it.page, it.pages,
                it.pageLinks, it.pageSizes, it.sort, it.order, it.sorted, it.narrowed,
            )
        }
    }
    // Recomputed only when model.screen changes.
    val columns = remember(model.screen) { columnsOf(model.screen) }
    // A null person id asks the model for a new employee, a real id for that employee; the call
    // runs on the page scope.
    val edit: (Long?) -> Unit = { personId -> scope.launch { model.edit(personId) } }

    // Only shown when the paired server has a link.
    val launched = session.device.server?.link?.takeIf { it.isNotEmpty() }?.let { it.trimEnd('/') + "/employees" }
    val onlineOnly = model.onlineOnly
    // changes gates opening a row for edit, the new button, the delete action and the row edit
    // action together.
    val changes = model.changes

    // Rows are keyed by personId, and every callback launches its model call on scope rather than
    // running it inside the click.
    ListPage(
        title = l("module_employees"),
        work = work,
        answer = answer,
        key = { it.personId },
        rowTitle = { nameOf(it) },
        columns = columns,
        card = { EmployeeCard(it) },
        onOpen = { if (changes) edit(it.personId) },
        onSort = { scope.launch { model.sort(it) } },
        onPage = { scope.launch { model.page(it) } },
        onSize = { scope.launch { model.pageSize(it) } },
        onTryAgain = { scope.launch { model.tryAgain() } },
        onClear = { scope.launch { model.clear() } },
        texts = ListTexts(
            empty = l("common_no_persons_to_display"),
            nothingMatches = l("rpos_table_nothing_matches"),
            loading = Words.t("em_loading"),
            tickAll = Words.t("em_tick_all"),
            emptyIcon = AppModules.iconOf("employees"),
        ),
        search = ListSearch(l("common_search"), model.typed, onText = { model.typed = it }, onSearch = { scope.launch { model.search(it) } }),
        selection = model.selection,
        newButton = if (changes) NewButton(l("employees_new"), Icons.Filled.PersonAdd, "NewEmployeeButton") { edit(null) } else null,
        ticked = listOfNotNull(
            if (!changes) null else TickedAction(
                name = l("common_delete"),
                icon = Icons.Filled.Delete,
                tag = "DeleteEmployeesButton",
                danger = true,
                onClick = { ids ->
                    if (ids.isNotEmpty())
                        asking.ask(
                            Question(
                                title = l("common_delete"),
                                body = l("employees_confirm_delete"),
                                confirm = l("common_delete"),
                                icon = Icons.Filled.Delete,
                                warn = true,
                            ) { scope.launch { model.delete(ids) } },
                        )
                },
            ),
            // Offered only when the selection has an address to send to.
            TickedAction(
                name = l("common_email"),
                icon = Icons.Filled.Email,
                tag = "EmailEmployeesButton",
                enabled = { model.addresses(it).isNotEmpty() },
                onClick = { ids -> model.email(context, ids) },
            ),
        ),
        // Absent when changes are not allowed here.
        rowActions = if (!changes) emptyList() else listOf(
            RowAction(l("employees_update"), Icons.Filled.Edit, "EditEmployee") { edit(it.personId) },
        ),
        notice = if (!onlineOnly) null else {
            {
                // Built only when the model reports online-only.
                InfoBar(
                    BarTone.Info,
                    Words.t("employees_online_only"),
                    hint = Words.t("fix_employees_online_only"),
                    action = if (launched == null) null else {
                        {
                            // Shown only when launched is not null; the click itself goes through
                            // openOfficePage with the session and the employees page.
                            FilledTonalButton(
                                onClick = { openOfficePage(context, session, "employees") },
                                modifier = Modifier.testTag("EmployeesOpenWeb"),
                            ) {
                                Icon(Icons.Filled.OpenInBrowser, contentDescription = null)
                            }
                        }
                    },
                    tag = "EmployeesPaired",
                )
            }
        },
        highlight = model.highlight,
        onHighlighted = { model.highlight = null },
        panels = {
            val editor = model.editor
            if (editor != null) EmployeeEditor(
                e = editor,
                open = model.editorOpen,
                onSave = { scope.launch { model.save(editor) } },
                onNext = { tab -> scope.launch { model.next(editor, tab) } },
                onClose = model::closeEditor,
                onlineOnly = onlineOnly,
            )
            ConfirmDialog(asking)
        },
    )
}

@Composable
internal fun EmployeeCard(row: EmployeeListRow) {
    // Brand colours: ink for the name, muted for phone and id, brand for email.
    val brand = LocalBrand.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Avatar(nameOf(row), size = 40)
        Spacer(Modifier.width(12.dp))
        // Weight 1 makes the text column take the leftover width so the id at the end stays in
        // view.
        Column(Modifier.weight(1f)) {
            Text(nameOf(row), color = brand.ink, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Phone and email lines are left out when blank, so a card can be just the avatar,
            // name and id.
            if (row.phoneNumber.isNotBlank()) Text(row.phoneNumber, color = brand.muted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (row.email.isNotBlank()) Text(row.email, color = brand.brand, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.width(8.dp))
        Text(row.personId.toString(), color = brand.muted, style = MaterialTheme.typography.labelMedium)
    }
}
