/*
 * Builds the expenses screen in Compose. ExpensesPage creates a page-work object and an
 * ExpensesModel for the session, opens the model once, and animates between the expenses list and
 * the categories page according to model.categoriesShown. ExpensesList turns the model's screen
 * and list snapshots into a ListAnswer and a keyed column set, then hands them to the shared
 * ListPage with callbacks. Each callback launches a coroutine on the main immediate dispatcher
 * that calls the model or a helper such as editExpense, sortExpenses or selectRange. Delete and
 * restore go through a confirmation question first. The card, phone total and payment summary
 * composables draw one row, the grand total and the per-payment totals.
 */
package com.obrevik.posv3.ui.expenses

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ExpenseListRow
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.AppModules
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.rememberReduceMotion
import com.obrevik.posv3.ui.common.ListAnswer
import com.obrevik.posv3.ui.common.ListFilters
import com.obrevik.posv3.ui.common.ListPage
import com.obrevik.posv3.ui.common.ListPicker
import com.obrevik.posv3.ui.common.ListSearch
import com.obrevik.posv3.ui.common.ListStatus
import com.obrevik.posv3.ui.common.ListTexts
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.NewButton
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.common.Question
import com.obrevik.posv3.ui.common.RowAction
import com.obrevik.posv3.ui.common.TableColumn
import com.obrevik.posv3.ui.common.TableFooter
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.TickedAction
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.rememberAsking
import com.obrevik.posv3.ui.common.ConfirmDialog
import com.obrevik.posv3.ui.common.rememberPageWork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Module-specific keys go through ModuleWords.l, while shared keys such as "back" or "ex_loading"
 * are read with Words.t.
 */
private fun translate(key: String): String = ModuleWords.l(key)

/**
 * Expenses: the shared list page with add/edit/delete/restore. The expense categories
 * page swaps in place of the list and back returns to it.
 */
@Composable
fun ExpensesPage(session: Session) {
    // Both the page work and the model are remembered against the session, so a different session
    // gets a fresh model bound to the matching work object.
    val work = rememberPageWork(session)
    val model = remember(session) { ExpensesModel(session, work) }
    val scope = rememberCoroutineScope()
    // Reduced motion gets a plain crossfade; otherwise a fade with a slight scale-in.
    val reduceMotion = rememberReduceMotion()
    // Keyed on the model, so open runs once per model instance rather than on every recomposition,
    // and runs again when a new session produces a new model.
    LaunchedEffect(model) { model.open() }
    // The target state is just the categoriesShown flag. With reduced motion the swap is a 120 ms
    // fade-in against a 100 ms fade-out; otherwise it is a 220 ms fade plus a scale from 0.97
    // against a 180 ms fade-out.
    androidx.compose.animation.AnimatedContent(
        targetState = model.categoriesShown,
        modifier = Modifier.fillMaxSize(),
        transitionSpec = {
            if (reduceMotion) fadeIn(androidx.compose.animation.core.tween(120)) togetherWith
                fadeOut(androidx.compose.animation.core.tween(100))
            else (fadeIn(androidx.compose.animation.core.tween(220, easing = Motion.easeOut)) +
                scaleIn(androidx.compose.animation.core.tween(220, easing = Motion.easeOut), 0.97f)) togetherWith
                fadeOut(androidx.compose.animation.core.tween(180, easing = Motion.easeExit))
        },
        label = "expenses",
    ) { showingCategories ->
        if (showingCategories) {
            // The categories page replaces the list in place; back returns to the list.
            CategoriesInPlace(session, onBack = { model.categoriesShown = false })
        } else {
            // The list composes only while categories are hidden, so anything it remembers is
            // rebuilt when the user comes back from the categories page.
            ExpensesList(model, work, scope)
        }
    }
}

/** The expense categories page in place of the list: a back row above the shared page. */
@Composable
private fun CategoriesInPlace(session: com.obrevik.posv3.shop.Session, onBack: () -> Unit) {
    val brand = LocalBrand.current
    // While this page is composed, the system back gesture calls onBack, which returns to the list
    // instead of leaving the expenses screen.
    BackHandler(onBack = onBack)
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
        TextButton(
            onClick = onBack,
            modifier = Modifier.padding(start = 8.dp, top = 4.dp).testTag("ExpensesBack"),
            contentPadding = PaddingValues(start = 8.dp, end = 16.dp),
        ) {
            Text(Words.t("back"))
        }
        // The weight gives the categories page all the height left under the back button.
        Box(Modifier.weight(1f)) {
            ExpenseCategoriesPage(session)
        }
    }
}

/** The expenses list. */
@Composable
private fun ExpensesList(model: ExpensesModel, work: PageWork, scope: kotlinx.coroutines.CoroutineScope) {
    // Main.immediate starts a launched block straight away when the caller is already on the main
    // thread, so taps reach the model without waiting for a dispatch.
    val immediate = Dispatchers.Main.immediate
    val asking = rememberAsking()
    val capabilityModel = model.screen
    val listModel = model.list

    // Rebuilt only when the list object changes by equality, so a new result must arrive as a
    // different list value to refresh the table. No list yet gives a null answer.
    val answer = remember(listModel) {
        val l = listModel
        if (l != null) {
            ListAnswer(l.rows, l.total, l.offset, l.limit, l.page, l.pages, l.pageLinks, l.pageSizes, l.sort, l.order, l.sorted, l.narrowed)
        } else null
    }
    // Recomputed only when the capability screen changes. A null screen yields no columns.
    val columns = remember(capabilityModel) {
        expenseColumns(capabilityModel)
    }
    val query = model.query
    // Until a list has loaded, the status falls back to "active". That value decides which ticked
    // actions appear and what the status control shows.
    val status = listModel?.status ?: "active"

    val texts = ListTexts(
        empty = translate("expenses_no_expenses_to_display"),
        nothingMatches = translate("rpos_table_nothing_matches"),
        loading = Words.t("ex_loading"),
        tickAll = Words.t("ex_tick_all"),
        emptyIcon = AppModules.iconOf("expenses"),
    )
    // Each keystroke only updates model.typed. The model searches only when onSearch fires, and it
    // searches with the text that callback passes.
    val search = ListSearch(
        label = translate("common_search"),
        text = model.typed,
        onText = { model.typed = it },
        onSearch = { scope.launch(immediate) { model.search(it) } },
    )

    // Ticked rows: Delete and Restore, each confirmed first; shown per the list status.
    val deleteAction = TickedAction(translate("common_delete"), Icons.Filled.Delete, "DeleteExpensesButton", danger = true) { ids ->
        if (ids.isNotEmpty()) asking.ask(
            Question(
                title = translate("common_delete"),
                prompt = translate("rpos_table_confirm_archive"),
                commit = translate("common_delete"), commitIcon = Icons.Filled.Delete, destructive = true,
            ) { scope.launch(immediate) { model.delete(ids) } },
        )
    }
    // The same pattern as delete applies here: an empty id set opens no dialog, and the model call
    // runs only after the question is committed.
    val restoreAction = TickedAction(translate("rpos_table_restore"), Icons.Filled.Unarchive, "RestoreExpensesButton") { ids ->
        if (ids.isNotEmpty()) asking.ask(
            Question(
                title = translate("rpos_table_restore"),
                prompt = translate("rpos_table_confirm_restore"),
                commit = translate("rpos_table_restore"), commitIcon = Icons.Filled.Unarchive,
            ) { scope.launch(immediate) { model.restore(ids) } },
        )
    }
    // This holds zero, one or two actions. For example, a status that ListStatus allows to both
    // delete and restore shows both buttons, and a status allowing neither shows none.
    val tickedActions = buildList {
        if (ListStatus.deletes(status)) add(deleteAction)
        if (ListStatus.restores(status)) add(restoreAction)
    }

    // Edit is the only per-row action. It takes the same editExpense path as opening a row.
    val rowActions = listOf(
        RowAction<ExpenseListRow>(translate("expenses_update"), Icons.Filled.Edit, "EditButton") { row -> scope.launch(immediate) { editExpense(model, row) } },
    )

    // Shown only on phones with at least one row. On a tablet the footer row carries the total
    // instead.
    val banner: @Composable () -> Unit = {
        if (!LocalTablet.current && listModel != null && listModel.rows.isNotEmpty()) PhoneTotal(listModel)
    }

    // The footer finds each column's key by reference identity (===) against the keyed pairs. This
    // works only because ListPage receives those same TableColumn instances through columns.map.
    // For example, the date column shows the "sales_total" label, amount shows totalAmountText,
    // tax_amount shows totalTaxText, and any other column gets "" through orEmpty. With no list
    // there is no footer.
    val footer = listModel?.let { l ->
        TableFooter<ExpenseListRow>("ExpensesTotalRow") { col ->
            val key = columns.firstOrNull { it.second === col }?.first
            when (key) { "date" -> translate("sales_total"); "amount" -> l.totalAmountText; "tax_amount" -> l.totalTaxText; else -> null }.orEmpty()
        }
    }
    // Placed above the footer only when there are rows and at least one payment total.
    val beforeFooter: @Composable () -> Unit = {
        if (listModel != null && listModel.rows.isNotEmpty() && listModel.payments.isNotEmpty()) {
            PaymentsSummary(listModel)
        }
    }

    // Rows are keyed by expenseId. The new button runs EditTask without a row, and onOpen and the
    // edit action pass the chosen row. The date picker exists only when the screen supplies date
    // ranges, and any range other than "datepicker_today" is marked as narrowing. Filters show the
    // query's chosen keys as a set. In the branch picker, "" stands for all branches and "shop"
    // for the shop, followed by each branch value. The panels slot hosts the editor whenever the
    // model has editor state, plus the confirm dialog that asking drives.
    ListPage(
        title = translate("module_expenses"),
        work = work,
        answer = answer,
        key = { it.expenseId },
        rowTitle = expenseRowTitle,
        columns = columns.map { (_, col) -> col },
        card = { row -> ExpenseCard(row) },
        onOpen = { row -> scope.launch(immediate) { editExpense(model, row) } },
        onSort = { key -> scope.launch(immediate) { sortExpenses(model, key) } },
        onPage = { page -> scope.launch(immediate) { loadPage(model, page) } },
        onSize = { size -> scope.launch(immediate) { setPageSize(model, size) } },
        onClear = { scope.launch(immediate) { clearExpenses(model) } },
        onTryAgain = { scope.launch(immediate) { retryExpenses(model) } },
        texts = texts,
        search = search,
        selection = model.selection,
        newButton = NewButton(translate("expenses_new"), Icons.Filled.Add, "NewExpenseButton") { scope.launch(immediate) { EditTask(model)() } },
        ticked = tickedActions,
        rowActions = rowActions,
        dates = capabilityModel?.dateRanges?.map { Option(it.labelKey, translate(it.labelKey)) }
            ?.let { opts ->
                ListPicker(
                    label = Words.t("items_dates"),
                    icon = Icons.Filled.CalendarMonth,
                    options = opts,
                    chosen = model.range,
                    tag = "RangeBox",
                    narrows = model.range != "datepicker_today",
                    onChoose = { scope.launch(immediate) { selectRange(model, it) } },
                )
            },
        filters = capabilityModel?.filters?.let { filters ->
            ListFilters(
                label = Words.t("items_filters"),
                options = filters.map { Option(it.key, translate(it.labelKey)) },
                chosen = query.filters.toSet(),
                noneText = translate("common_none_selected_text"),
                onChange = { scope.launch(immediate) { applyFilters(model, it) } },
            )
        },
        branch = capabilityModel?.branches?.takeIf { it.isNotEmpty() }?.let { branches ->
            // Branch picker: all branches, the shop, then each branch from the screen.
            ListPicker(
                label = translate("rpos_expenses_branch_filter"),
                icon = Icons.Filled.Storefront,
                options = listOf(Option("", translate("rpos_expenses_branch_all"))) +
                    listOf(Option("shop", translate("rpos_expenses_branch_shop"))) +
                        branches.map { Option(it.value, it.name) },
                chosen = query.location,
                tag = "ExpensesBranchBox",
                onChoose = { scope.launch(immediate) { selectBranch(model, it) } },
            )
        },
        status = ListStatus(status, tag = "ExpensesStatus") { scope.launch(immediate) { selectStatus(model, it) } },
        notice = banner,
        footer = footer,
        under = beforeFooter,
        highlight = model.highlight,
        onHighlighted = { model.highlight = null },
        panels = {
            model.editor?.let { state ->
                ExpenseEditor(
                    e = state,
                    open = model.panelOpen,
                    service = model.service,
                    onSave = { scope.launch(immediate) { SaveExpenseTask(model, state)() } },
                    onClose = model::closePanel,
                    onCategories = model::openCategories,
                )
            }
            ConfirmDialog(asking)
        },
    )
}

/** The columns from the capability screen, in a fixed order, paired with their keys. */
private fun expenseColumns(screen: com.obrevik.pos.core.ExpensesScreen?): List<Pair<String, TableColumn<ExpenseListRow>>> {
    // Without a capability screen there are no columns, and the footer lookup then finds no keys.
    if (screen == null) return emptyList()
    val order = listOf(
        "expense_id", "date", "supplier_name", "supplier_tax_code", "amount", "tax_amount",
        "payment_type", "category_name", "location_name", "description", "created_by",
    )
    // Keys missing from the order list are dropped, and the rest follow that list's order. For
    // example, screen columns [amount, date, notes] become [date, amount]. Because of this filter,
    // the else branch below can only be reached by "created_by".
    val rawSubset = screen.columns.filter { it.key in order }.sortedBy { order.indexOf(it.key) }
    return rawSubset.map { c ->
        val label = translate(c.labelKey)
        // A null sort key leaves the column unsortable.
        val sortKey = if (c.sortable) c.key else null
        // A null width lets description and supplier name share the remaining space, and end =
        // true right-aligns the numeric columns.
        val column: TableColumn<ExpenseListRow> = when (c.key) {
            "location_name" -> TableColumn(title = label, width = 112.dp, sortKey = sortKey,
                text = { ModuleWords.said(listOf(it.branch)) })
            "description" -> TableColumn(title = label, width = null, sortKey = sortKey,
                text = { it.description })
            "amount" -> TableColumn(title = label, width = 108.dp, end = true, sortKey = sortKey,
                text = { it.amountText })
            "supplier_tax_code" -> TableColumn(title = label, width = 84.dp, sortKey = sortKey,
                text = { it.supplierTaxCode })
            "tax_amount" -> TableColumn(title = label, width = 92.dp, end = true, sortKey = sortKey,
                text = { it.taxText })
            "payment_type" -> TableColumn(title = label, width = 96.dp, sortKey = sortKey,
                text = { it.paymentType })
            "expense_id" -> TableColumn(title = label, width = 56.dp, sortKey = sortKey, end = true,
                text = { it.expenseId.toString() })
            "date" -> TableColumn(title = label, width = 176.dp, sortKey = sortKey,
                text = { it.dateText })
            "category_name" -> TableColumn(title = label, width = 112.dp, sortKey = sortKey,
                text = { it.categoryName })
            "supplier_name" -> TableColumn(title = label, width = null, sortKey = sortKey,
                text = { it.supplierName })
            else -> TableColumn(title = label, width = 124.dp, sortKey = sortKey,
                text = { it.employeeName })
        }
        // The key is kept beside the column so the footer can match columns back to their keys.
        c.key to column
    }
}

/** One expense as a compact card. */
@Composable
internal fun ExpenseCard(row: ExpenseListRow) {
    val brand = LocalBrand.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // The headline falls back in steps. With an empty description and category "Fuel" it
            // shows "Fuel". If both are empty it shows rowTitle, which falls back to the expense
            // id label.
            val headline = row.description.ifEmpty { row.categoryName.ifEmpty { rowTitle(row) } }
            Text(headline, style = MaterialTheme.typography.titleMedium, color = brand.ink,
                fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(row.dateText, style = MaterialTheme.typography.bodySmall, color = brand.muted, maxLines = 1)
            // Blank parts are dropped before joining. For example, category "Fuel", a blank
            // supplier and a non-blank branch text give "Fuel · " followed by that branch text.
            val line2 = listOf(row.categoryName, row.supplierName, ModuleWords.said(listOf(row.branch)))
                .filter { it.isNotBlank() }.joinToString(" · ")
            // When all three parts are blank, the second line is left out instead of drawing an
            // empty row.
            if (line2.isNotEmpty()) {
                Text(line2, style = MaterialTheme.typography.bodySmall, color = brand.muted,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        Spacer(Modifier.width(12.dp))
        // The right-hand column holds the amount, with the payment type under it only when one is
        // set.
        Column(horizontalAlignment = Alignment.End) {
            Text(row.amountText, style = MaterialTheme.typography.titleSmall, color = brand.ink,
                fontWeight = FontWeight.SemiBold)
            if (row.paymentType.isNotEmpty()) {
                Text(row.paymentType, style = MaterialTheme.typography.bodySmall, color = brand.muted)
            }
        }
    }
}

/**
 * With an empty description, an expense with id 42 reads as the translated "expenses_expense_id"
 * label followed by " 42".
 */
internal fun rowTitle(row: ExpenseListRow) = row.description.ifEmpty { translate("expenses_expense_id") + " " + row.expenseId }

/** Phone grand total (the tablet reads the footer row). */
@Composable
private fun PhoneTotal(list: com.obrevik.pos.core.ExpensesList) {
    val brand = LocalBrand.current
    // It uses the same test tag as the tablet footer row, so either layout exposes the total under
    // "ExpensesTotalRow".
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("ExpensesTotalRow"),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(translate("sales_total"), style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
            Column(horizontalAlignment = Alignment.End) {
                Text(list.totalAmountText, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // The tax line appears only when there is tax text, prefixed by the translated tax
                // label.
                if (list.totalTaxText.isNotEmpty()) {
                    Text(translate("expenses_tax_amount") + " " + list.totalTaxText, style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSecondaryContainer.copy(alpha = 0.8f))
                }
            }
        }
    }
}

/** Payment totals. */
@Composable
private fun PaymentsSummary(list: com.obrevik.pos.core.ExpensesList) {
    val brand = LocalBrand.current
    // Screen-reader summary of the payment totals.
    val summary = list.payments.joinToString(", ") { "${it.paymentType}: ${it.amountText}" }
    // The content description gives the whole surface one spoken label built from the joined
    // totals, for example "Cash: 10.00, Card: 5.00".
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("ExpensesSummary").semantics { contentDescription = summary },
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        // Entries wrap onto new lines when they do not fit, 24 dp apart along a line and 4 dp
        // between lines.
        FlowRow(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // One text per payment entry, in the order the list supplies them.
            list.payments.forEach { p ->
                Text("${p.paymentType}: ${p.amountText}", style = MaterialTheme.typography.bodyMedium,
                    color = brand.ink, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
