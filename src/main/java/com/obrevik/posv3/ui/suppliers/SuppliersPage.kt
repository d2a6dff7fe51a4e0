package com.obrevik.posv3.ui.suppliers

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddBusiness
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SupplierListRow
import com.obrevik.pos.core.SuppliersScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.AppModules
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.ConfirmDialog
import com.obrevik.posv3.ui.common.ListAnswer
import com.obrevik.posv3.ui.common.ListPage
import com.obrevik.posv3.ui.common.ListSearch
import com.obrevik.posv3.ui.common.ListTexts
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.NewButton
import com.obrevik.posv3.ui.common.Question
import com.obrevik.posv3.ui.common.RowAction
import com.obrevik.posv3.ui.common.TableColumn
import com.obrevik.posv3.ui.common.TickedAction
import com.obrevik.posv3.ui.common.rememberAsking
import com.obrevik.posv3.ui.common.rememberPageWork
import kotlinx.coroutines.launch

/** Looks a key up in the module's words. */
private fun word(key: String): String = ModuleWords.l(key)

/** A supplier's category word, or blank when it has no category. */
fun categoryOf(row: SupplierListRow): String =
    if (row.categoryKey.isNotEmpty()) word(row.categoryKey) else ""

/**
 * The columns the suppliers table shows: those of the screen's columns that
 * are known here, in a fixed order. The company name has no set width and
 * fills the room left over.
 */
private fun columnsOf(screen: SuppliersScreen?): List<TableColumn<SupplierListRow>> {
    // Without a screen there are no columns yet, so the table starts empty until the model
    // supplies one.
    if (screen == null) return emptyList()
    val order = listOf(
        "people.person_id", "company_name", "agency_name", "category",
        "last_name", "first_name", "email", "phone_number",
    )
    // Only keys named in the order list are kept, and each takes its place in that list. A screen
    // column with any other key is dropped. Because the sort is stable, two columns with the same
    // key keep the screen's order.
    return screen.columns
        .filter { it.key in order }
        .sortedBy { order.indexOf(it.key) }
        .map { c ->
            val label = word(c.labelKey)
            // A column the screen marks as not sortable gets no sort key. A sortable one sorts by
            // its own key.
            val orderBy = if (c.sortable) c.key else null
            // The filter above lets only the eight listed keys through, so the else branch is
            // reached only by "phone_number".
            when (c.key) {
                "people.person_id" -> TableColumn(label, 56.dp, sortKey = orderBy, muted = true, end = true) {
                    // The numeric id is shown as text. End marks it for number-style layout.
                    it.supplierId.toString()
                }
                "first_name" -> TableColumn(label, 124.dp, sortKey = orderBy) { it.firstName }
                "category" -> TableColumn(label, 140.dp, sortKey = orderBy) { categoryOf(it) }
                // The mail address: long, and selectable to copy.
                "email" -> TableColumn(label, 200.dp, sortKey = orderBy, muted = true) { it.email }
                "agency_name" -> TableColumn(label, 150.dp, sortKey = orderBy, muted = true) { it.agencyName }
                // The company name takes the room the other columns leave.
                "company_name" -> TableColumn(label, null, sortKey = orderBy) { it.companyName }
                "last_name" -> TableColumn(label, 124.dp, sortKey = orderBy) { it.lastName }
                else -> TableColumn(label, 132.dp, sortKey = orderBy) { it.phoneNumber }
            }
        }
}

/**
 * The suppliers list: the shared list page over the suppliers model, with the
 * supplier editor and the delete confirmation above it.
 */
@Composable
fun SuppliersPage(session: Session) {
    val work = rememberPageWork(session)
    // The model is keyed on the session, so a new session builds a fresh model over the new page
    // work.
    val engine = remember(session) { SuppliersModel(session, work) }
    val scope = rememberCoroutineScope()
    val asking = rememberAsking()
    val context = LocalContext.current
    // The model opens once for each model instance. A new session means a new model, so the page
    // opens again.
    LaunchedEffect(engine) { engine.open() }

    val window = engine.list
    // No answer until the model holds a list.
    val rows = remember(window) {
        window?.let {
            ListAnswer(
                rows = it.rows, total = it.total, offset = it.offset, limit = it.limit,
                page = it.page, pages = it.pages, pageLinks = it.pageLinks, pageSizes = it.pageSizes,
                sort = it.sort, order = it.order, sorted = it.sorted, narrowed = it.narrowed,
            )
        }
    }
    val screen = engine.screen
    // The columns are worked out again only when the screen object changes, not on every
    // recomposition.
    val columns = remember(screen) { columnsOf(screen) }
    // A null id begins a new supplier, an id opens that supplier for editing.
    val startEditor: (Long?) -> Unit = { id -> scope.launch { engine.edit(id) } }
    // Ticked delete asks only when at least one id is ticked, and it deletes only after the
    // question is confirmed. Mail is enabled only when the ticked rows have at least one address.
    ListPage(
        title = word("module_suppliers"),
        work = work,
        answer = rows,
        key = { it.supplierId },
        rowTitle = { it.companyName },
        columns = columns,
        card = { SupplierCard(it) },
        onOpen = { startEditor(it.supplierId) },
        onSort = { column -> scope.launch { engine.sort(column) } },
        onPage = { page -> scope.launch { engine.page(page) } },
        onSize = { size -> scope.launch { engine.pageSize(size) } },
        onClear = { scope.launch { engine.clear() } },
        onTryAgain = { scope.launch { engine.tryAgain() } },
        texts = ListTexts(
            empty = word("common_no_persons_to_display"),
            nothingMatches = word("rpos_table_nothing_matches"),
            loading = Words.t("suppliers_loading"),
            tickAll = Words.t("suppliers_tick_all"),
            emptyIcon = AppModules.iconOf("suppliers"),
        ),
        search = ListSearch(
            label = word("common_search"),
            text = engine.typed,
            onText = { engine.typed = it },
            onSearch = { text -> scope.launch { engine.search(text) } },
        ),
        selection = engine.selection,
        newButton = NewButton(
            name = word("suppliers_new"),
            icon = Icons.Filled.AddBusiness,
            tag = "NewSupplierButton",
            onClick = { startEditor(null) },
        ),
        ticked = listOf(
            TickedAction(
                name = word("common_delete"),
                icon = Icons.Filled.Delete,
                tag = "DeleteSuppliersButton",
                danger = true,
                // Asks before deleting the ticked suppliers.
                onClick = { ids ->
                    if (ids.isNotEmpty()) asking.ask(Question(
                        title = word("common_delete"),
                        text = word("suppliers_confirm_delete"),
                        confirm = word("common_delete"),
                        icon = Icons.Filled.Delete,
                        destructive = true,
                        onConfirm = { scope.launch { engine.delete(ids) } },
                    ))
                },
            ),
            TickedAction(
                name = word("common_email"),
                icon = Icons.Filled.Email,
                tag = "EmailSuppliersButton",
                // Enabled when the ticked suppliers have an address to mail.
                enabled = { ids ->
                    engine.addresses(ids).isNotEmpty()
                },
                onClick = { ids ->
                    engine.email(context, ids)
                },
            ),
        ),
        // The one row action: editing the supplier.
        rowActions = listOf(
            RowAction(
                name = word("suppliers_update"),
                icon = Icons.Filled.Edit,
                tag = "EditSupplier",
                onClick = { supplier: SupplierListRow -> startEditor(supplier.supplierId) },
            ),
        ),
        // The row to highlight, cleared once it has been shown.
        highlight = engine.highlight,
        onHighlighted = { engine.highlight = null },
    ) {
        // The editor, once the model holds one.
        val details = engine.editor
        if (details != null) {
            // The editor details and the open flag are read separately. The editor is composed
            // whenever details exist, and the flag is passed along with them.
            val open = engine.editorOpen
            SupplierEditor(
                e = details,
                open = open,
                onSave = { scope.launch { engine.save(details) } },
                onClose = engine::closeEditor,
            )
        }
        // The delete confirmation.
        ConfirmDialog(asking)
    }
}

/**
 * A supplier as a card: the company first, then its category and agency, its
 * contact, and its mail address, each line cut short when too long.
 */
@Composable
internal fun SupplierCard(row: SupplierListRow) {
    val brand = LocalBrand.current
    Column {
        // The company name may wrap to two lines. Every other card line is cut to one.
        Text(row.companyName, fontWeight = FontWeight.SemiBold, color = brand.ink,
            style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // The category and the agency on one line.
        val by = listOf(categoryOf(row), row.agencyName).filter { it.isNotBlank() }.joinToString(" \u00b7 ")
        // When both the category and the agency are blank, the line is left out entirely rather
        // than shown empty.
        if (by.isNotEmpty())
            Text(by, color = brand.soft, style = MaterialTheme.typography.bodySmall,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The contact's name and phone number on another line.
        val reach = listOf((row.firstName + " " + row.lastName).trim(), row.phoneNumber)
            .filter { it.isNotBlank() }.joinToString(" \u00b7 ")
        // The trim drops the joining space when one name is empty. With both names and the phone
        // blank, there is no line at all. With one name and a phone, e.g. "Ana" and "555", it
        // reads "Ana · 555".
        if (reach.isNotEmpty())
            Text(reach, color = brand.muted, style = MaterialTheme.typography.bodySmall,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The mail address, in the brand colour.
        if (row.email.isNotBlank())
            // The address line appears only for a non-blank address.
            Text(row.email, color = brand.brand, style = MaterialTheme.typography.bodySmall,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
