/*
 * Builds the expense categories list screen by wiring an ExpenseCategoriesModel into the shared
 * ListPage. One model is made per session and opened once, and the table answer and columns are
 * rebuilt only when the model's list or screen object changes. Every user action (row tap, sort,
 * page, page size, clear, retry, search, new, delete, edit, save) launches a model call on the
 * main dispatcher from the composition's coroutine scope. Deletes first go through a confirmation
 * question that ConfirmDialog shows from the shared asking state, and the editor panel is composed
 * whenever the model holds an editor.
 */
package com.obrevik.posv3.ui.expenses

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ExpenseCategoriesScreen
import com.obrevik.pos.core.ExpenseCategoryRow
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch


/*
 * Expense categories — a ListPage: search, the categories table with new/delete/edit actions,
 * and the editor panel.
 */
@Composable
fun ExpenseCategoriesPage(session: Session) {
    val work = rememberPageWork(session)
    // Keyed on session, so a new session replaces the model and its state. The same page work
    // object is shared with ListPage below.
    val model = remember(session) { ExpenseCategoriesModel(session, work) }
    val scope = rememberCoroutineScope()
    // Main.immediate runs a launched block straight away when already on the main thread, instead
    // of posting it for later.
    val ui = Dispatchers.Main.immediate
    val asking = rememberAsking()
    // Keyed on the model, so open runs once per model instance and again only after a session
    // change swaps the model.
    LaunchedEffect(model) { model.open() }

    val screen = model.screen
    val list = model.list

    // Rebuilt only when the list reference changes. A null list, as before the first load, gives a
    // null answer to ListPage.
    val answer = remember(list) {
        list?.let {
            ListAnswer(
                it.rows, it.total, it.offset, it.limit, it.page, it.pages, it.pageLinks, it.pageSizes,
                it.sort, it.order, it.sorted, it.narrowed,
            )
        }
    }

    // A null screen yields no columns, so the table has no headers until the screen metadata
    // arrives.
    val label1 = remember(screen) { categoryColumns(screen) }

    // Arguments are positional, so their order must follow ListPage's parameters. Row taps and the
    // Edit row action both open the editor with the row's id.
    ListPage(
        l("module_expenses_categories"),
        work,
        answer,
        { it.expenseCategoryId },
        { it.categoryName },
        label1,
        { row -> CategoryCard(row) },
        { row -> scope.launch(ui) { model.edit(row.expenseCategoryId) } },
        { token -> scope.launch(ui) { model.sort(token) } },
        { page -> scope.launch(ui) { model.page(page) } },
        { size -> scope.launch(ui) { model.pageSize(size) } },
        { scope.launch(ui) { model.clear() } },
        { scope.launch(ui) { model.tryAgain() } },
        ListTexts(
            empty = l("expenses_categories_no_expenses_categories_to_display"),
            nothingMatches = l("rpos_table_nothing_matches"),
            loading = Words.t("ec_loading"),
            tickAll = Words.t("ec_tick_all"),
            emptyIcon = AppModules.iconOf("expenses_categories"),
        ),
        ListSearch(
            label = l("common_search"),
            text = model.typed,
            onText = { model.typed = it },
            onSearch = { scope.launch(ui) { model.search(it) } },
        ),
        model.selection,
        NewButton(l("expenses_categories_new"), Icons.Filled.Add, "NewExpenseCategoryButton") {
            // The New button calls the same edit entry with null instead of a row id.
            scope.launch(ui) { model.edit(null) }
        },
        listOf(
            TickedAction(
                l("common_delete"), Icons.Filled.Delete, "DeleteExpenseCategoriesButton",
                danger = true,
                onClick = { ids ->
                    if (ids.isNotEmpty()) asking.ask(Question(
                        title = l("common_delete"),
                        body = l("expenses_categories_confirm_delete"),
                        confirmLabel = l("common_delete"),
                        icon = Icons.Filled.Delete,
                        danger = true,
                    ) { scope.launch(ui) { model.delete(ids) } })
                },
            )
        ),
        listOf(
            RowAction(l("expenses_categories_update"), Icons.Filled.Edit, "EditButton") { row ->
                scope.launch(ui) { model.edit(row.expenseCategoryId) }
            }
        ),
        highlight = model.highlight,
        onHighlighted = { model.highlight = null },
    ) {
        // The editor is composed whenever one exists, but its visibility comes separately from
        // panelOpen. Save passes the captured editor instance back to the model.
        model.editor?.let { editor ->
            ExpenseCategoryEditor(
                e = editor,
                open = model.panelOpen,
                onSave = {
                    scope.launch(ui) { model.save(editor) }
                },
                onClose = model::closePanel,
            )
        }
        // The dialog reads the same asking state that the delete action fills, so the confirm
        // callback runs the model delete.
        ConfirmDialog(asking)
    }
}

private fun categoryColumns(screen: ExpenseCategoriesScreen?): List<TableColumn<ExpenseCategoryRow>> {
    // Without screen metadata there is nothing to filter, so the table gets no columns.
    if (screen == null) return emptyList()
    // Only these columns are shown, in this order.
    val places = listOf("expense_category_id", "category_name", "category_description")
    // Columns not listed in places are dropped, and the rest are ordered by their index in places.
    // For example, screen columns [category_description, x, expense_category_id] become
    // [expense_category_id, category_description]. A listed key that the screen lacks is simply
    // absent.
    return screen.columns
        .filter { it.key in places }
        .sortedBy { places.indexOf(it.key) }
        .map { col ->
            val label1 = l(col.labelKey)
            // A column the screen marks as not sortable gets no sort key, so its header cannot be
            // used for sorting.
            val field1 = if (col.sortable) col.key else null
            // After the filter, the else branch is reached only by category_description. Its null
            // width differs from the fixed 72 dp and 300 dp columns.
            when (col.key) {
                "expense_category_id" -> TableColumn<ExpenseCategoryRow>(
                    label1, 72.dp, sortKey = field1, end = true, muted = true,
                ) { it.expenseCategoryId.toString() }
                "category_name" -> TableColumn<ExpenseCategoryRow>(
                    label1, 300.dp, sortKey = field1, strong = true,
                ) { it.categoryName }
                else -> TableColumn<ExpenseCategoryRow>(
                    label1, null, sortKey = field1,
                ) { it.categoryDescription }
            }
        }
}

/**
 * The category card: the category **name** leads the card as a bold title, and the
 * **description** is a muted secondary line beneath it, shown only when there is one.
 */
@Composable
internal fun CategoryCard(row: ExpenseCategoryRow) {
    val brand = LocalBrand.current
    Column {
        // the category name, ellipsized after two lines
        Text(
            row.categoryName, style = MaterialTheme.typography.titleMedium,
            color = brand.ink, fontWeight = FontWeight.SemiBold,
            maxLines = 2, overflow = TextOverflow.Ellipsis
        )
        // the description is muted secondary text, ellipsized after two lines
        if (row.categoryDescription.isNotBlank()) {
            // A description that is empty or only whitespace skips this line, leaving the card
            // with just the title.
            Text(
                row.categoryDescription, style = MaterialTheme.typography.bodySmall,
                color = brand.muted,
                maxLines = 2, overflow = TextOverflow.Ellipsis
            )
        }
    }
}
