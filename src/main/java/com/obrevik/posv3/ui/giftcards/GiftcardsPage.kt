/*
 * Renders the gift card list page by building one GiftcardsModel per session, starting its load,
 * and turning the model's list result and screen description into the shared ListPage. Each user
 * action is launched on the main dispatcher through a remembered coroutine scope and passed to the
 * model, and the model's observable fields then drive recomposition. Deletion first goes through a
 * question held by rememberAsking and shown by ConfirmDialog in the panels slot, next to the
 * editor panel when the model has one. The helpers build the table columns and the compact card,
 * and usedUp flags spent cards in both views.
 */
package com.obrevik.posv3.ui.giftcards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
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

import com.obrevik.pos.core.GiftcardListRow
import com.obrevik.pos.core.GiftcardsScreen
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

/**
 * Every page string goes through ModuleWords.l except the loading and tick-all texts, which come
 * from Words.t.
 */
private fun translate(key: String): String = ModuleWords.l(key)

@Composable
fun GiftcardsPage(session: Session) {
    val work = rememberPageWork(session)
    // Keyed on session, so a new session gets a fresh model, while recomposing with the same
    // session keeps the model and its state.
    val model = remember(session) { GiftcardsModel(session, work) }
    val scope = rememberCoroutineScope()
    // Main.immediate runs a launched block at once when the caller is already on the main thread,
    // rather than posting it for later.
    val ui = Dispatchers.Main.immediate
    val asking = rememberAsking()

    // Keyed on the model, so open runs once per model instance and runs again only after a session
    // change replaces the model.
    LaunchedEffect(model) { launch(ui) { model.open() } }

    val screen = model.screen
    val list = model.list
    // Rebuilt only when the model's list reference changes; until a list exists the page receives
    // a null answer.
    val answer = remember(list) {
        if (list == null) null else ListAnswer(
            rows = list.rows,
            total = list.total,
            offset = list.offset,
            limit = list.limit,
            page = list.page,
            pages = list.pages,
            pageLinks = list.pageLinks,
            pageSizes = list.pageSizes,
            sort = list.sort,
            order = list.order,
            sorted = list.sorted,
            narrowed = list.narrowed,
        )
    }
    // Rebuilt only when the screen changes; a null screen yields no columns.
    val columns = remember(screen) { columnsOf(screen) }

    // Opening a row and the row edit action both call model.edit with the row's id, while the new
    // button calls it with null. An empty ticked set asks nothing, and model.delete runs only from
    // the question's onYes. The editor panel appears only while model.editor is non-null.
    ListPage(
        title = translate("module_giftcards"),
        work = work,
        answer = answer,
        key = { it.giftcardId },
        rowTitle = { it.giftcardNumber },
        columns = columns,
        card = { GiftcardCard(it) },
        onOpen = { row -> scope.launch(ui) { model.edit(row.giftcardId) } },
        onSort = { f -> scope.launch(ui) { model.sort(f) } },
        onPage = { offset -> scope.launch(ui) { model.page(offset) } },
        onSize = { size -> scope.launch(ui) { model.pageSize(size) } },
        onClear = { scope.launch(ui) { model.clear() } },
        onTryAgain = { scope.launch(ui) { model.tryAgain() } },
        texts = ListTexts(
            empty = translate("giftcards_no_giftcards_to_display"),
            nothingMatches = translate("rpos_table_nothing_matches"),
            loading = Words.t("gc_loading"),
            tickAll = Words.t("gc_tick_all"),
            emptyIcon = AppModules.iconOf("giftcards"),
        ),
        search = ListSearch(
            label = translate("common_search"),
            text = model.typed,
            onText = { model.typed = it },
            onSearch = { scope.launch(ui) { model.search(it) } },
        ),
        selection = model.selection,
        newButton = NewButton(
            name = translate("giftcards_new"),
            icon = Icons.Filled.Favorite,
            tag = "NewGiftcardButton",
            onClick = { scope.launch(ui) { model.edit(null) } },
        ),
        ticked = listOf(
            TickedAction(
                name = translate("common_delete"),
                icon = Icons.Filled.Delete,
                tag = "DeleteGiftcardsButton",
                danger = true,
                onClick = { ids ->
                    if (ids.isNotEmpty()) asking.ask(Question(
                        title = translate("common_delete"),
                        body = translate("giftcards_confirm_delete"),
                        confirmText = translate("common_delete"),
                        icon = Icons.Filled.Delete,
                        destructive = true,
                        onYes = { scope.launch(ui) { model.delete(ids) } },
                    ))
                },
            ),
        ),
        rowActions = listOf(
            RowAction(
                name = translate("giftcards_update"),
                icon = Icons.Filled.Edit,
                tag = "EditButton",
                onClick = { scope.launch(ui) { model.edit(it.giftcardId) } },
            ),
        ),
        highlight = model.highlight,
        onHighlighted = { model.highlight = null },
        panels = {
            model.editor?.let { ed ->
                GiftcardEditor(
                    e = ed,
                    open = model.panelOpen,
                    suggest = model::suggestCustomers,
                    onSave = { scope.launch(ui) { model.save(ed) } },
                    onClose = model::closePanel,
                )
            }
            ConfirmDialog(asking = asking)
        },
    )
}

/**
 * Keeps only the five keys in places, in that order rather than the screen's order, and drops any
 * other column.
 */
private fun columnsOf(screen: GiftcardsScreen?): List<TableColumn<GiftcardListRow>> {
    if (screen == null) return emptyList()
    // Columns that are shown, in display order
    val places = listOf("giftcard_id", "last_name", "first_name", "giftcard_number", "value")
    // For example, screen columns value, giftcard_id, email become giftcard_id, value, because
    // email is not in places and sortedBy uses each key's index in places.
    return screen.columns
        .filter { it.key in places }
        .sortedBy { places.indexOf(it.key) }
        .map { col ->
            val label = translate(col.labelKey)
            // The column's own key doubles as its sort key, but only for sortable columns;
            // otherwise the sort key is null.
            val sort = col.key.takeIf { col.sortable }
            // After the filter, only "value" can reach the else branch; it gets right alignment
            // and uses usedUp as its alert test.
            when (col.key) {
                "giftcard_id" -> TableColumn(label, 64.dp, sortKey = sort, muted = true) { it.giftcardId.toString() }
                "giftcard_number" -> TableColumn(label, 180.dp, sortKey = sort, strong = true) { it.giftcardNumber }
                "first_name" -> TableColumn(label, sortKey = sort) { it.firstName }
                "last_name" -> TableColumn(label, sortKey = sort) { it.lastName }
                else -> TableColumn(label, 140.dp, end = true, sortKey = sort, alert = ::usedUp) { it.valueText }
            }
        }
}

// A card counts as used up when its value shows no non-zero digit or is negative.
fun usedUp(row: GiftcardListRow): Boolean =
    row.valueText.none { it in '1'..'9' } || row.valueText.contains('-') || row.valueText.contains('\u2212')

/**
 * Compact card with the number and owner on the left and the value with its caption on the right.
 */
@Composable
private fun GiftcardCard(row: GiftcardListRow) {
    // Brand colours come from the composition local, so the card follows whatever brand is
    // provided above it.
    val brand = LocalBrand.current
    Row(
        Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 lets the left column take all spare width, so the value column keeps its
        // natural width at the right edge.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = row.giftcardNumber, color = brand.ink, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // Trim removes the joining space when a name part is blank: first "" and last "Berg"
            // gives "Berg", and both blank gives an empty string, so no owner line is shown.
            val owner = "${row.firstName} ${row.lastName}".trim()
            if (owner.isNotEmpty()) {
                Text(text = owner, color = brand.muted, style = MaterialTheme.typography.bodySmall, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
            // Uses the same usedUp test as the table column; for example "0.00" or "-5.00" is
            // drawn in the danger colour.
            Text(text = row.valueText, color = if (usedUp(row)) brand.danger else brand.ink, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            Text(text = translate("giftcards_card_value"), color = brand.muted, style = MaterialTheme.typography.bodySmall)
        }
    }
}
