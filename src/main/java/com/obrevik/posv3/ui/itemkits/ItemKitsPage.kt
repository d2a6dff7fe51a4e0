/*
 * Builds the item kits list screen for one session and routes every table event to ItemKitsModel.
 * The model is kept per session, and kits load once when it first enters composition. After that,
 * the model's list is reshaped into a ListAnswer and the screen's column definitions into a fixed
 * set of kit columns. Each callback launches a model call on the main thread. The editor panel
 * shows only while the model holds an editor, and a delete runs only after the confirm dialog's
 * yes.
 */
package com.obrevik.posv3.ui.itemkits

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Sell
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
import com.obrevik.pos.core.ItemKitListRow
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Item kits manage screen: the shared ListPage table (search, paging, ticking → delete,
// a new-kit button, an edit action per row) with a slide-in editor panel and a delete confirm.
private fun translate(key: String): String = ModuleWords.l(key)

@Composable
fun ItemKitsPage(session: Session) {
    // The page work is passed to both the model and ListPage, so both sides share the same work
    // state.
    val w = rememberPageWork(session)
    // The model is keyed on the session, so a different session builds a new model and loses the
    // previous typed text, selection and editor.
    val model = remember(session) { ItemKitsModel(session, w) }
    val scope = rememberCoroutineScope()
    // Every model call below is launched on this dispatcher, so model state always changes on the
    // main thread, with no extra dispatch when the caller is already there.
    val ui = Dispatchers.Main.immediate
    val ask = rememberAsking()

    // The effect is keyed on the model, so openItemKits runs once per model and not on
    // recomposition.
    LaunchedEffect(model) { launch(ui) { model.openItemKits() } }

    val screen = model.screen
    val list = model.list
    // The ListAnswer is rebuilt only when the list reference changes. A null list gives a null
    // answer.
    val answer = remember(list) {
        list?.let {
            ListAnswer(
                rows = it.rows,
                total = it.total,
                offset = it.offset,
                limit = it.limit,
                page = it.page,
                pages = it.pages,
                pageLinks = it.pageLinks,
                pageSizes = it.pageSizes,
                sort = it.sort,
                order = it.order,
                sorted = it.sorted,
                narrowed = it.narrowed,
            )
        }
    }
    // Only the kit columns, in this fixed order, whatever the screen sends.
    val columns = remember(screen) {
        // Until the screen arrives, the table has no columns.
        if (screen == null) emptyList<TableColumn<ItemKitListRow>>() else {
            val want = listOf(
                "item_kit_id", "item_kit_number", "name", "description", "total_cost_price", "total_unit_price",
            )
            // Keys outside the wanted list are dropped, and the rest follow that list's order. For
            // example, if the screen sends name, extra and item_kit_id, the result is item_kit_id
            // then name.
            screen.columns.filter { it.key in want }
                .sortedBy { want.indexOf(it.key) }
                .map { c ->
                    val lbl = translate(c.labelKey)
                    // A column gets a sort key, equal to its own key, only when the screen marks
                    // it sortable. Otherwise the key is null.
                    val sort = c.key.takeIf { c.sortable }
                    // Because of the filter above, the else branch only ever receives
                    // total_unit_price.
                    when (c.key) {
                        "description" -> TableColumn<ItemKitListRow>(
                            lbl, width = null, sortKey = sort, text = { it.description },
                        )
                        "item_kit_id" -> TableColumn<ItemKitListRow>(
                            lbl, width = 72.dp, sortKey = sort,
                            text = { it.itemKitId.toString() },
                        )
                        "name" -> TableColumn<ItemKitListRow>(
                            lbl, width = null, sortKey = sort, strong = true, text = { it.name },
                        )
                        "item_kit_number" -> TableColumn<ItemKitListRow>(
                            lbl, width = 150.dp, sortKey = sort, text = { it.itemKitNumber },
                        )
                        "total_cost_price" -> TableColumn<ItemKitListRow>(
                            lbl, width = 130.dp, end = true, sortKey = sort, text = { it.costText },
                        )
                        else -> TableColumn<ItemKitListRow>(
                            lbl, width = 130.dp, end = true, sortKey = sort, text = { it.priceText },
                        )
                    }
                }
        }
    }
    // The label is an empty string when there is no screen yet or it has no total_cost_price
    // column. The card then shows the cost figure without a label.
    val costLabel = remember(screen) {
        screen?.columns
            ?.firstOrNull { it.key == "total_cost_price" }?.let { translate(it.labelKey) } ?: ""
    }

    // The callbacks run in the composition scope, so pending model calls are cancelled when the
    // page leaves. Typing only updates model.typed. A search request is sent only when onSearch
    // fires.
    ListPage(
        title = translate("module_item_kits"),
        work = w,
        answer = answer,
        key = { it.itemKitId },
        rowTitle = { it.name },
        columns = columns,
        card = { r ->
            val brand = LocalBrand.current

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // ── The kit ──────────────────────────────────────────────
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                ) {
                    Text(
                        text = r.name,
                        style = MaterialTheme.typography.titleMedium,
                        color = brand.ink,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // "KIT n" is never blank, so only an empty or blank kit number is dropped.
                    // With id 7 and number "" this gives "KIT 7". With number "K-01" it gives "KIT
                    // 7 · K-01".
                    val id = listOf("KIT ${r.itemKitId}", r.itemKitNumber)
                        .filter { it.isNotBlank() }.joinToString(" · ")
                    Text(
                        text = id,
                        style = MaterialTheme.typography.bodySmall,
                        color = brand.muted,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                Spacer(Modifier.width(12.dp))
                // ── The figures ──────────────────────────────────────────
                Column(
                    horizontalAlignment = Alignment.End,
                    verticalArrangement = Arrangement.Top,
                ) {
                    Text(
                        text = r.priceText,
                        style = MaterialTheme.typography.titleSmall,
                        color = brand.ink,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // For example, a label "Cost" with costText "12.00" shows "Cost 12.00".
                    Text(
                        text = if (costLabel.isEmpty()) r.costText else "$costLabel ${r.costText}",
                        style = MaterialTheme.typography.bodySmall,
                        color = brand.muted,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        },
        onOpen = { scope.launch(ui) { model.selectItemKit(it) } },

        onSort = { scope.launch(ui) { model.sortItemKits(it) } },
        onPage = { scope.launch(ui) { model.page(it) } },
        onSize = { scope.launch(ui) { model.pageSize(it) } },
        onTryAgain = { scope.launch(ui) { model.tryAgainItemKits() } },
        onClear = { scope.launch(ui) { model.clear() } },

        // ── Strings ──────────────────────────────────────────────────────
        texts = ListTexts(
            empty = translate("item_kits_no_item_kits_to_display"),
            nothingMatches = translate("rpos_table_nothing_matches"),
            loading = Words.t("kits_loading"),
            tickAll = Words.t("kits_tick_all"),
            emptyIcon = AppModules.iconOf("item_kits"),
        ),
        search = ListSearch(
            label = translate("common_search"), text = model.typed,
            onText = { model.typed = it },
            onSearch = { scope.launch(ui) { model.searchItemKits(it) } },
        ),

        selection = model.selection,
        newButton = NewButton(
            translate("item_kits_new"), Icons.Filled.Sell, tag = "NewItemKitButton",
            onClick = { scope.launch(ui) { model.editNewItemKit() } },
        ),
        ticked = listOf(
            TickedAction(
                translate("common_delete"), Icons.Filled.Delete,
                tag = "DeleteItemKitsButton", danger = true,
            ) { rows ->
                // A delete takes a confirm first.
                if (rows.isNotEmpty()) ask.ask(Question(
                    title = translate("common_delete"), message = translate("item_kits_confirm_delete"),
                    yes = translate("common_delete"), yesIcon = Icons.Filled.Delete, danger = true,
                ) { scope.launch(ui) { model.deleteItemKits(rows) } })
            },
        ),
        rowActions = listOf(
            RowAction<ItemKitListRow>(translate("item_kits_update"), Icons.Filled.Edit, tag = "EditButton") {
                // The edit action calls editItemKitRow, while opening a row through onOpen calls
                // selectItemKit. A ticked delete with no rows asks nothing. Its confirm launches
                // deleteItemKits with the rows captured when the action was pressed.
                scope.launch(ui) { model.editItemKitRow(it) }
            },
        ),

        // ── Highlighted row; the editor panel and the confirm dialog ─────
        highlight = model.highlight,
        onHighlighted = { model.highlight = null },
        panels = {
            model.editor?.let { e ->
                ItemKitEditor(
                    e, open = model.panelOpen,
                    suggestItems = { model.suggestItemKits(it) },
                    onSave = { scope.launch(ui) { model.saveItemKit(e) } },
                    onClose = model::closeItemKitsPanel,
                )
            }
            ConfirmDialog(ask)
        },
    )
}
