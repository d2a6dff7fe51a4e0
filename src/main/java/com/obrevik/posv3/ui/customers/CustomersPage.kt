/*
 * Builds the customers directory screen by connecting a CustomersModel to the shared ListPage. The
 * model is opened once per instance. Its list, screen metadata, selection, editor draft and
 * highlight are read back into ListPage on each recomposition. Every user action (sort, page,
 * search, edit, delete) launches a coroutine that calls the model, so the page only reflects the
 * model's state. The file also builds the table columns from the screen's column metadata, draws
 * the card form of a row, and provides a helper that starts a mail composer for the ticked
 * customers.
 */
package com.obrevik.posv3.ui.customers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.CustomerListRow
import com.obrevik.pos.core.CustomersScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.AppModules
import com.obrevik.posv3.ui.LocalBrand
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
import com.obrevik.posv3.ui.common.ConfirmDialog
import com.obrevik.posv3.ui.common.rememberAsking
import com.obrevik.posv3.ui.common.rememberPageWork
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope


/** Open a mail composer addressed to [addresses] and report whether one was started. */
fun mailTo(context: Context, addresses: List<String>): Boolean {
    // Returning early avoids starting a composer with an empty recipient list.
    if (addresses.isEmpty()) return false
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(
        "mailto:" + addresses.joinToString(",") { Uri.encode(it, "@") }))
    // Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK;
    // without it startActivity throws.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // A missing mail app or a refused start is reported as false rather than a crash. Any other
    // exception still propagates.
    return try {
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    } catch (e: SecurityException) {
        false
    }
}

/**
 * trim drops the joining space when a name part is empty: first "" and last "Hansen" gives
 * "Hansen", and both empty gives "".
 */
fun nameOf(row: CustomerListRow): String = "${row.firstName} ${row.lastName}".trim()

/**
 * The columns the table shows: the screen's columns filtered to the keys in [shown] and ordered
 * as that list orders them. Cells read plain strings from the row (e.g. totalText), so this owns
 * no currency or date formatting.
 */
private fun columnsOf(
    screen: CustomersScreen?,
): List<TableColumn<CustomerListRow>> {
    // Until the screen metadata has arrived, the table has no columns.
    if (screen == null) return emptyList()
    // The position of a key in this list sets the column's position in the table.
    val shown = listOf(
        "people.person_id",
        "last_name",
        "first_name",
        "email",
        "phone_number",
        "total",
    )
    // Keys missing from screen.columns are simply absent. The rest are ordered by their index in
    // shown, so a screen order of total then email still renders email before total.
    return screen.columns
        .filter { it.key in shown }
        .sortedBy { shown.indexOf(it.key) }
        .map { column ->
            val label = localize(column.labelKey)
            // Columns the screen marks as not sortable get a null sortKey.
            val sort = column.key.takeIf { column.sortable }
            // Because of the filter above, only "total" can reach the else branch. That column is
            // end-aligned because it holds an amount.
            when (column.key) {
                "people.person_id" -> TableColumn(label, text = { it.personId.toString() }, width = 64.dp, sortKey = sort, muted = true)
                "phone_number" -> TableColumn(label, text = { it.phoneNumber }, width = 150.dp, sortKey = sort)
                "first_name" -> TableColumn(label, text = { it.firstName }, width = null, sortKey = sort)
                "email" -> TableColumn(label, text = { it.email }, width = null, sortKey = sort)
                "last_name" -> TableColumn(label, text = { it.lastName }, width = null, sortKey = sort, strong = true)
                else -> TableColumn(label, text = { it.totalText }, width = 136.dp, end = true, sortKey = sort)
            }
        }
}

/** The customers directory: a sortable, paged table; tapping a row opens the editor. */
@Composable
fun CustomersPage(session: Session) {
    // The page work and the model are remembered per session, so a new session gives a fresh
    // model.
    val page = rememberPageWork(session)
    val model = remember(session) { CustomersModel(session, page) }
    val scope = rememberCoroutineScope()
    val asking = rememberAsking()
    val context = LocalContext.current
    // The effect is keyed on the model, so open() runs once for each new model and not on every
    // recomposition.
    LaunchedEffect(model) { model.open() }

    ListPage(
        title = localize("module_customers"),
        work = page,
        answer = remember(model.list) {
            // While no list is loaded the answer is null. The value is recomputed only when
            // model.list changes.
            model.list?.let {
                ListAnswer(it.rows, it.total, it.offset, it.limit, it.page, it.pages,
                    it.pageLinks, it.pageSizes, it.sort, it.order, it.sorted, it.narrowed)
            }
        },
        key = CustomerListRow::personId,
        rowTitle = ::nameOf,
        columns = remember(model.screen) { columnsOf(model.screen) },
        card = { CustomerCard(it) },
        onOpen = { row -> scope.launch { model.edit(row.personId) } },
        onSort = { key -> scope.launch { model.sort(key) } },
        onPage = { number -> scope.launch { model.page(number) } },
        onSize = { size -> scope.launch { model.pageSize(size) } },
        onClear = { scope.launch { model.clear() } },
        onTryAgain = { scope.launch { model.tryAgain() } },
        texts = ListTexts(
            empty = localize("common_no_persons_to_display"),
            nothingMatches = localize("rpos_table_nothing_matches"),
            loading = Words.t("customers_loading"),
            tickAll = Words.t("customers_tick_all"),
            emptyIcon = AppModules.iconOf("customers"),
        ),
        search = ListSearch(
            label = localize("common_search"),
            text = model.typed,
            onText = { model.typed = it },
            onSearch = { text -> scope.launch { model.search(text) } },
        ),
        selection = model.selection,
        newButton = NewButton(
            name = localize("customers_new"),
            icon = Icons.Filled.PersonAdd,
            tag = "NewCustomerButton",
            onClick = { scope.launch { model.edit(null) } },
        ),
        ticked = listOf(
            TickedAction(
                name = localize("common_delete"),
                icon = Icons.Filled.Delete,
                tag = "DeleteCustomersButton",
                danger = true,
                onClick = { ids ->
                    if (ids.isNotEmpty()) asking.ask(Question(
                        title = localize("common_delete"),
                        body = localize("customers_confirm_delete"),
                        confirm = localize("common_delete"),
                        icon = Icons.Filled.Delete,
                        destructive = true,
                        onConfirm = { scope.launch { model.delete(ids) } },
                    ))
                },
            ),
            TickedAction(
                name = localize("common_email"),
                icon = Icons.Filled.Email,
                tag = "EmailCustomersButton",
                enabled = { model.addresses(it).isNotEmpty() },
                onClick = { ids -> model.email(context, ids) },
            ),
        ),
        rowActions = listOf(
            RowAction(
                name = localize("customers_update"),
                icon = Icons.Filled.Edit,
                tag = "EditCustomer",
                onClick = { row -> scope.launch { model.edit(row.personId) } },
            ),
        ),
        highlight = model.highlight,
        onHighlighted = { model.highlight = null },
    ) {
        // The editor exists only while the model holds a draft. onSave saves the draft captured
        // here, and model.editorOpen controls its visibility.
        model.editor?.let { draft ->
            CustomerEditor(
                e = draft,
                open = model.editorOpen,
                onSave = { scope.launch { model.save(draft) } },
                onClose = model::closeEditor,
            )
        }
        // This shows the Question passed to asking.ask, such as the delete confirmation. That is
        // why model.delete runs only from onConfirm.
        ConfirmDialog(asking)
    }
}

/**
 * Compact rendering of one customer: the name and any non-blank contact lines on the left, the
 * preformatted total on the right.
 */
@Composable
internal fun CustomerCard(p: CustomerListRow) {
    val brand = LocalBrand.current
    androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the name column all width left over after the total column, so long
        // names ellipsize instead of pushing the total off the row.
        androidx.compose.foundation.layout.Column(Modifier.weight(1f)) {
            Text(nameOf(p), style = MaterialTheme.typography.titleMedium, color = brand.ink,
                fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Blank phone or email values are skipped entirely, so the card has no empty lines.
            if (p.phoneNumber.isNotBlank())
                Text(p.phoneNumber, style = MaterialTheme.typography.bodySmall, color = brand.muted, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (p.email.isNotBlank())
                Text(p.email, style = MaterialTheme.typography.bodySmall, color = brand.brand, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // This fixed gap keeps the total from touching the left column when the name fills its
        // width.
        Spacer(Modifier.width(12.dp))
        androidx.compose.foundation.layout.Column(horizontalAlignment = Alignment.End) {
            Text(p.totalText, style = MaterialTheme.typography.titleSmall, color = brand.ink, fontWeight = FontWeight.SemiBold)
            // This label sits under the amount, so the bare totalText reads as money spent.
            Text(localize("common_total_spent"), style = MaterialTheme.typography.bodySmall, color = brand.muted, maxLines = 1)
        }
    }
}
