/*
 * Builds the items list page from an ItemsModel that is created once per session and then holds
 * the loaded screen, the current list page, the search text, the selection and the open panel. The
 * composable reads that state, turns it into the arguments of the shared ListPage, and routes each
 * tap to a top-level action function launched in a composition-bound coroutine scope.
 * Confirmations for deleting, restoring and tax-wiping bulk edits go through a single remembered
 * Asking, which a single ConfirmDialog shows. columnsOf turns the screen's column list into table
 * columns, and short decides the out-of-stock styling for both the table column and the phone
 * card.
 */
package com.obrevik.posv3.ui.items

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ItemListRow
import com.obrevik.pos.core.ItemsScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.AppModules
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.Asking
import com.obrevik.posv3.ui.common.ConfirmDialog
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
import com.obrevik.posv3.ui.common.Question
import com.obrevik.posv3.ui.common.RowAction
import com.obrevik.posv3.ui.common.TableColumn
import com.obrevik.posv3.ui.common.TickedAction
import com.obrevik.posv3.ui.common.rememberAsking
import com.obrevik.posv3.ui.common.rememberPageWork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Most labels on this page come through this helper. A few list texts use Words.t directly
 * instead, so a key must be looked up in the matching source.
 */
private fun localize(key: String): String = ModuleWords.l(key)

/**
 * The items list page: the table with its columns, search, filters, the
 * branch picker, the status tabs, the ticked-row and row actions, and the
 * item panels (edit, stock, history, bulk edit and VAT bulk edit).
 */
@Composable
fun ItemsPage(session: Session) {
    // The page work is created before the model because the model is built with it and ListPage is
    // also given it.
    val work = rememberPageWork(session)
    // Keyed on session, so a new session gives a fresh model and drops all state held by the old
    // one.
    val model = remember(session) { ItemsModel(session, work) }
    val scope = rememberCoroutineScope()
    val asking = rememberAsking()
    // Runs open once for each model instance and again only when a new session replaces the model;
    // the coroutine is cancelled when the page leaves composition.
    LaunchedEffect(model) { model.open() }
    // Both screen and list can be null until the model has loaded them, and every use below checks
    // for that.
    val screen = model.screen
    val page = model.list
    // The answer is rebuilt only when the page object changes. A null page gives a null answer,
    // which ListPage receives as it is.
    val answer = remember(page) {
        // The fields are passed by position, so their order must follow the ListAnswer
        // constructor; swapping two values of the same type would still compile.
        if (page == null) null else ListAnswer(
            page.rows,
            page.total,
            page.offset,
            page.limit,
            page.page,
            page.pages,
            page.pageLinks,
            page.pageSizes,
            page.sort,
            page.order,
            page.sorted,
            page.narrowed,
        )
    }
    // A null screen gives no columns, and a new screen object rebuilds them.
    val columns = remember(screen) { columnsOf(screen) }
    // With no page loaded yet, the status is taken as "active". It picks the status tab and
    // decides which ticked actions are offered.
    val status = page?.status ?: "active"

    // The ticked actions are built with nulls and then filtered. Delete appears only when
    // ListStatus.deletes(status) is true, restore only when restores(status) is true, bulk edit
    // always appears, and VAT bulk only when the screen is loaded and has vatExempt set. The
    // trailing content draws the open panel and the confirm dialog.
    ListPage(
        title = localize("module_items"),
        work = work,
        answer = answer,
        key = { it.itemId },
        rowTitle = { it.name },
        columns = columns,
        card = { ItemCard(it) },
        onOpen = { scope.launch { editItemAction(model, it) } },
        onSort = { scope.launch { sortItemsAction(model, it) } },
        onPage = { scope.launch { pageItemsAction(model, it) } },
        onSize = { scope.launch { pageSizeItemsAction(model, it) } },
        onClear = { scope.launch { clearItemsAction(model) } },
        onTryAgain = { scope.launch { tryAgainItemsAction(model) } },
        texts = ListTexts(
            empty = localize("items_no_items_to_display"),
            nothingMatches = localize("rpos_table_nothing_matches"),
            loading = Words.t("items_loading"),
            tickAll = Words.t("items_tick_all"),
            pageSize = Words.t("items_page_size"),
            filters = Words.t("items_filters"),
            emptyIcon = AppModules.iconOf("items"),
        ),
        search = ListSearch(
            label = localize("common_search"),
            text = model.typed,
            onText = { model.typed = it },
            onSearch = { scope.launch { searchItems(model, it) } },
        ),
        selection = model.selection,
        newButton = NewButton(
            name = localize("items_new"),
            icon = Icons.Filled.Add,
            tag = "NewItemButton",
        ) { scope.launch { editItem(model) } },
        ticked = listOf(
            if (!ListStatus.deletes(status)) null else TickedAction(
                name = localize("common_delete"),
                icon = Icons.Filled.Delete,
                tag = "DeleteItemsButton",
                danger = true,
            ) { ids -> askDelete(asking, scope, model, ids) },
            if (!ListStatus.restores(status)) null else TickedAction(
                name = localize("rpos_table_restore"),
                icon = Icons.Filled.Unarchive,
                tag = "RestoreItemsButton",
            ) { ids -> askRestore(asking, scope, model, ids) },
            TickedAction(
                name = localize("items_bulk_edit"),
                icon = Icons.Filled.EditNote,
                tag = "BulkEditButton",
            ) { ids -> scope.launch { bulkItems(model, ids) } },
            // Offered only when the screen allows VAT exemption.
            if (screen != null && screen.vatExempt) TickedAction(
                name = localize("rpos_vat_exempt_bulk_button"),
                icon = Icons.Filled.Percent,
                tag = "VatExemptBulkButton",
            ) { ids -> scope.launch { vatBulk(model, ids) } } else null,
        ).filterNotNull(),
        rowActions = listOf(
            RowAction(
                name = localize("items_count"),
                icon = Icons.Filled.PushPin,
                tag = "StockButton",
            ) { row -> scope.launch { updateStock(model, row) } },
            RowAction(
                name = localize("items_details_count"),
                icon = Icons.Filled.History,
                tag = "HistoryButton",
            ) { row -> scope.launch { showHistory(model, row) } },
            RowAction(
                name = localize("items_update"),
                icon = Icons.Filled.Edit,
                tag = "EditButton",
            ) { row -> scope.launch { editRow(model, row) } },
        ),
        filters = screen?.let {
            // Filters exist only once the screen is loaded. Each option's id is the filter key and
            // its label is the localized labelKey, and the chosen set is read from the model's
            // current query.
            ListFilters(
                label = Words.t("items_filters"),
                options = it.filters.map { f -> Option(f.key, localize(f.labelKey)) },
                chosen = model.query.filters.toSet(),
                noneText = localize("common_none_selected_text"),
            ) { selected -> scope.launch { chooseFilters(model, selected) } }
        },
        branch = screen?.let {
            // Option ids are location ids turned into strings, and chooseBranch gets that string
            // back. The chosen id comes from the loaded page when there is one and otherwise from
            // the screen's own locationId, so the picker shows the branch the rows were actually
            // fetched for.
            ListPicker(
                label = localize("items_stock_location"),
                icon = Icons.Filled.Storefront,
                options = it.locations.map { l ->
                    Option(l.locationId.toString(), l.name)
                },
                chosen = (if (page != null) page.locationId else it.locationId).toString(),
                tag = "ItemsBranchBox",
            ) { id -> scope.launch { chooseBranch(model, id) } }
        },
        status = ListStatus(
            chosen = status,
            tag = "ItemsStatus",
        ) { id -> scope.launch { chooseStatus(model, id) } },
        highlight = model.highlight,
        onHighlighted = { model.highlight = null },
    ) {
        // Each panel callback passes the panel p it was built with, not whichever
        // panel is current when the coroutine runs.
        when (val p = model.panel) {
            // When no panel is set, nothing extra is drawn. Every panel gets the same panelOpen
            // flag and closes through closePanel, so the open and closed state stays in the model.
            null -> Unit
            is ItemsPanel.Edit -> ItemEditor(
                e = p.editor,
                open = model.panelOpen,
                vat = VatActions(
                    ask = { scope.launch { vatAsk(model, p) } },
                    dismiss = { scope.launch {
                        dismissVatAction2(model, p)
                    } },
                    make = { scope.launch { vatMakeAction3(model, p) } },
                    cancel = { scope.launch { vatCancelAction4(model, p) } },
                    restore = { scope.launch { dismissVatAction5(model, p) } },
                ),
                onSave = { closeAfter -> scope.launch { saveItemAction6(model, p, closeAfter) } },
                onClose = model::closePanel,
            )
            is ItemsPanel.Stock -> StockEditor(
                e = p.editor,
                open = model.panelOpen,
                service = model.service,
                onSave = { scope.launch { saveStockAction(model, p) } },
                onClose = model::closePanel,
            )
            is ItemsPanel.History -> StockHistory(
                h = p.card,
                open = model.panelOpen,
                onPage = { locationId, offset ->
                    scope.launch { loadHistoryPage(model, p, locationId, offset) }
                },
                onClose = model::closePanel,
            )
            is ItemsPanel.Bulk -> BulkEditor(
                state = p.editor,
                open = model.panelOpen,
                onSave = {
                    // Typed taxes in a bulk edit replace the items' taxes, so
                    // ask before saving.
                    if (p.editor.taxTyped()) {
                        // The question's yes callback launches the tax-wiping save. If the
                        // question is dismissed, nothing is saved and the panel stays as it is.
                        asking.ask(Question(
                            title = localize("items_edit_multiple_items"),
                            message = localize("items_confirm_bulk_edit_wipe_taxes"),
                            yes = localize("common_submit"),
                            yesIcon = Icons.Filled.Edit,
                        ) { scope.launch { saveBulkAction12a(model, p) } })
                    } else {
                        // No taxes were typed, so the save goes ahead without asking.
                        scope.launch { saveBulkAction12b(model, p) }
                    }
                },
                onClose = model::closePanel,
            )
            is ItemsPanel.VatBulk -> VatBulkEditor(
                e = p.editor,
                open = model.panelOpen,
                onMake = { scope.launch { saveVatBulkAction14(model, p) } },
                onClose = model::closePanel,
            )
        }
        // One dialog serves every question asked on this page, because all of them go through the
        // same asking instance.
        ConfirmDialog(asking)
    }
}

/**
 * Asks before deleting the ticked rows. The yes callback reuses the same ids list it was given.
 */
private fun askDelete(
    asking: Asking, scope: CoroutineScope, model: ItemsModel, ids: List<Long>,
) {
    // With nothing ticked, no question is shown and nothing is deleted.
    if (ids.isEmpty()) return
    // The danger flag is set both on the question and on its yes button.
    asking.ask(Question(
        title = localize("common_delete"),
        message = localize("rpos_table_confirm_archive"),
        yes = localize("common_delete"),
        yesIcon = Icons.Filled.Delete,
        danger = true,
    ) { scope.launch { deleteItemsAction(model, ids) } })
}

/**
 * Asks before restoring the ticked rows, in the same way as askDelete but without the danger
 * styling.
 */
private fun askRestore(
    asking: Asking, scope: CoroutineScope, model: ItemsModel, ids: List<Long>,
) {
    // An empty tick list returns without asking.
    if (ids.isEmpty()) return
    // The yes callback launches restoreItemsAction with the same ids.
    asking.ask(Question(
        title = localize("rpos_table_restore"),
        message = localize("rpos_table_confirm_restore"),
        yes = localize("rpos_table_restore"),
        yesIcon = Icons.Filled.Unarchive,
    ) { scope.launch { restoreItemsAction(model, ids) } })
}

/**
 * Keeps only the known columns the screen sends, puts them in a fixed
 * order and builds a table column for each.
 */
private fun columnsOf(screen: ItemsScreen?): List<TableColumn<ItemListRow>> {
    // Before the screen loads there is nothing to show, so no columns are built.
    if (screen == null) return emptyList()
    // This list both filters and orders the columns. For example, if the screen sends name, foo
    // and items.item_id, then foo is dropped, items.item_id comes first at index 0, and name
    // follows at index 2.
    val priority = listOf(
        "items.item_id", "item_number", "name", "category",
        "cost_price", "unit_price", "profit", "quantity", "tax_percents",
    )
    // The screen's order is ignored. Only a key's position in priority decides where it appears.
    return screen.columns
        .filter { it.key in priority }
        .sortedBy { priority.indexOf(it.key) }
        .map { column ->
            val id = if (column.sortable) column.key else null
            // A column gets a sortKey only when the screen marks it sortable; otherwise the header
            // cannot sort. The filter above leaves only priority keys, so the else branch handles
            // tax_percents. Name is the only column with no fixed width, and the price, profit and
            // quantity columns set end = true.
            when (column.key) {
                "items.item_id" -> TableColumn(
                    title = localize(column.labelKey),
                    width = 56.dp,
                    sortKey = id,
                    muted = true,
                    text = { it.itemId.toString() },
                )
                "item_number" -> TableColumn(
                    title = localize(column.labelKey),
                    width = 128.dp,
                    sortKey = id,
                    text = { it.itemNumber },
                )
                "name" -> TableColumn(
                    title = localize(column.labelKey),
                    width = null,
                    sortKey = id,
                    strong = true,
                    text = { it.name },
                )
                "category" -> TableColumn(
                    title = localize(column.labelKey),
                    width = 116.dp,
                    sortKey = id,
                    text = { it.category },
                )
                "cost_price" -> TableColumn(
                    title = localize(column.labelKey),
                    width = 140.dp,
                    end = true,
                    sortKey = id,
                    text = { it.costText },
                )
                "unit_price" -> TableColumn(
                    title = localize(column.labelKey),
                    width = 112.dp,
                    end = true,
                    sortKey = id,
                    text = { it.priceText },
                )
                "profit" -> TableColumn(
                    title = localize(column.labelKey),
                    width = 92.dp,
                    end = true,
                    muted = true,
                    sortKey = id,
                    text = { it.profitText },
                )
                "quantity" -> TableColumn(
                    title = localize(column.labelKey),
                    width = 76.dp,
                    end = true,
                    sortKey = id,
                    // Out-of-stock figures are flagged.
                    alert = ::short,
                    text = { it.quantityText },
                )
                else -> TableColumn(
                    title = localize(column.labelKey),
                    width = 150.dp,
                    sortKey = id,
                    muted = true,
                    text = { it.taxText },
                )
            }
        }
}

/** The phone card of one item: name, number and category, price and quantity. */
@Composable
internal fun ItemCard(row: ItemListRow) {
    // The colours come from the brand provided through LocalBrand, not from the theme's colour
    // scheme.
    val brand = LocalBrand.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        // In a Compose Row, the weighted column is measured after the unweighted price column. So
        // a long name wraps or ellipsizes while the price and quantity keep their full width.
        Column(Modifier.weight(1f)) {
            Text(
                row.name,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium,
                color = brand.ink,
            )
            // Blank parts are dropped before joining with a middle dot. For example, number "" and
            // category "Drinks" give "Drinks", and two blanks give an empty string.
            val secondary = listOf(row.itemNumber, row.category)
                .filter { it.isNotBlank() }.joinToString(" \u00b7 ")
            // When both parts are blank, the secondary line is left out entirely instead of
            // showing an empty text.
            if (secondary.isNotEmpty()) {
                Text(
                    secondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                    color = brand.muted,
                )
            }
            // Items with a VAT suggestion show a chip.
            if (row.vatSuggest) VatChip(Modifier.padding(top = 4.dp), "VatChip${row.itemId}")
        }
        // Keeps a fixed 12 dp gap between the name column and the price column.
        Spacer(Modifier.width(12.dp))
        Column(horizontalAlignment = Alignment.End) {
            Text(
                row.priceText,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
                color = brand.ink,
            )
            // An out-of-stock quantity shows in the danger colour.
            val short = short(row)
            // The quantity label and figure are joined with a single space.
            Text(
                "${localize("items_quantity")} ${row.quantityText}",
                fontWeight = if (short) FontWeight.SemiBold else FontWeight.Normal,
                style = MaterialTheme.typography.bodySmall,
                color = if (short) brand.danger else brand.muted,
            )
        }
    }
}

/** Out of stock: the figure is zero or dips below it. */
internal fun short(row: ItemListRow): Boolean {
    // Works on the displayed quantity text, not on a number, so any formatting the text carries is
    // what gets tested.
    val value = row.quantityText.trim()
    // A leading hyphen or Unicode minus counts as negative. Stripping zeros, dots and commas from
    // both ends tests for zero: "0.00" becomes "" and is short, while "10" becomes "1" and "0.5"
    // becomes "5", which are not. Blank text also counts as short.
    return value.startsWith('-') || value.startsWith('\u2212') ||
        value.trim('0', '.', ',').isEmpty()
}
