/*
 * Builds the Attributes list screen in Compose on top of the shared ListPage. AttributesPage
 * creates a page-work object and an AttributesModel tied to the session, runs the open action
 * once, and turns the model's list and screen state into a ListAnswer and table columns. Each user
 * event (sort, page, page size, search, status, edit, delete, restore, save) launches an action
 * against the model on the main dispatcher, and the page reads the model's state back on the next
 * composition. Delete and restore ask for confirmation through the shared asking state before any
 * action runs. AttributeCard draws one row as a card, and all labels come from ModuleWords.
 */
package com.obrevik.posv3.ui.attributes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.RestoreFromTrash
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.AttributeListRow
import com.obrevik.pos.core.AttributesScreen
import com.obrevik.pos.core.ListColumn
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.ConfirmDialog
import com.obrevik.posv3.ui.common.ListAnswer
import com.obrevik.posv3.ui.common.ListPage
import com.obrevik.posv3.ui.common.ListPicker
import com.obrevik.posv3.ui.common.ListSearch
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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The Attributes inventory: every interaction goes through [AttributesModel];
 *  this page filters nothing itself. */

private fun columnsOf(screen: AttributesScreen?): List<TableColumn<AttributeListRow>> =
    screen?.columns
        ?.filter { it.labelKey.isNotEmpty() }
        ?.mapNotNull<ListColumn, TableColumn<AttributeListRow>> { column ->
            val label = localize(column.labelKey)
            // The column key doubles as the sort key, but only for sortable columns, so a
            // non-sortable column passes null.
            val sort = column.key.takeIf { column.sortable }
            // Column keys with no branch here map to null and mapNotNull drops them, so only these
            // five kinds ever show. A null screen yields an empty column list.
            when (column.key) {
                "definition_id" ->
                    TableColumn(label, 72.dp, sortKey = sort, muted = true, end = true) {
                        // The numeric id is shown as text in a fixed 72dp, end-aligned, muted
                        // column.
                        it.definitionId.toString()
                    }
                "definition_name" ->
                    TableColumn(label, null, sortKey = sort, strong = true) { it.name }
                "definition_type" ->
                    TableColumn(label, 130.dp, sortKey = sort) { it.kind }
                "definition_group" ->
                    TableColumn(label, 180.dp, sortKey = sort) { it.group }
                "definition_flags" ->
                    TableColumn(label, 220.dp, sortKey = sort, end = true) { visibilityOf(it) }
                else -> null
            }
        }
        ?: emptyList()

/**
 * Screen entry point; the model owns all list and editor state, and this function only wires it to
 * ListPage, the editor and the confirm dialog.
 */
@Composable
fun AttributesPage(session: Session) {
    val work = rememberPageWork(session)
    // Keyed on session, so a new session gets a fresh model, and the LaunchedEffect below reloads
    // it.
    val model = remember(session) { AttributesModel(session, work) }
    val scope = rememberCoroutineScope()
    // Main.immediate runs actions on the main thread, without an extra dispatch when the caller is
    // already there.
    val ui = Dispatchers.Main.immediate
    val asking = rememberAsking()

    // Runs the open action once per model instance, not on every recomposition.
    LaunchedEffect(model) { launch(ui) { OpenAttributesAction(model)() } }

    val shape = model.list
    // A new ListAnswer is built only when model.list changes. While no list is loaded the answer
    // stays null.
    val answer = remember(shape) {
        shape?.let {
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
    // Columns are rebuilt only when the screen description object changes.
    val columns = remember(model.screen) { columnsOf(model.screen) }

    // The trailing Unit makes the lambda return Unit instead of the launched Job. The id 0L is the
    // one the New button uses.
    val onEdit = { id: Long -> scope.launch(ui) { attributesEdit(model, id) }; Unit }
    // An empty id list asks nothing. The delete only runs from the question's confirm callback.
    val onDelete = { ids: List<Long> ->
        if (ids.isNotEmpty()) asking.ask(
            Question(
                title = localize("common_delete"),
                message = localize("attributes_confirm_delete"),
                yes = localize("common_delete"),
                yesIcon = Icons.Filled.Delete,
                danger = true,
            ) { scope.launch(ui) { attributesDelete(model, ids) } },
        )
        Unit
    }
    // Same ask-then-launch pattern as delete, without the danger styling.
    val onRestore = { ids: List<Long> ->
        if (ids.isNotEmpty()) asking.ask(
            Question(
                title = localize("rpos_table_restore"),
                message = localize("rpos_table_confirm_restore"),
                yes = localize("rpos_table_restore"),
                yesIcon = Icons.Filled.RestoreFromTrash,
            ) { scope.launch(ui) { attributesRestore(model, ids) } },
        )
        Unit
    }

    // without ticking there is no checkbox, so a read-only card leads with the module icon
    val leading: (@Composable () -> Unit)? = if (!model.readOnly) null else ({
        // A 56dp rounded tile with the module icon fills the space a checkbox would take.
        Box(
            Modifier
                .size(56.dp)
                .clip(MaterialTheme.shapes.extraLarge)
                .background(MaterialTheme.colorScheme.secondaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            // No content description, since the row title already names the card.
            Icon(
                AttributesIcon,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onSecondaryContainer,
            )
        }
    })

    ListPage(
        title = localize("module_attributes"),
        work = work,
        answer = answer,
        key = { it.definitionId },
        rowTitle = { it.name },
        columns = columns,
        // The list has no leading slot of its own, so the read-only icon is set before the card.
        card = { row ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The spacer comes only with the icon, so editable cards start flush.
                leading?.let { it(); Spacer(Modifier.width(12.dp)) }
                // The card takes the remaining width beside the optional icon.
                Box(Modifier.weight(1f)) { AttributeCard(row) }
            }
        },
        onOpen = { onEdit(it.definitionId) },
        onSort = { key -> scope.launch(ui) { SortAttributesAction(model, key)() } },
        onPage = { p -> scope.launch(ui) { ChangePageAction(model, p)() } },
        onSize = { size -> scope.launch(ui) { ChangePageSizeAction(model, size)() } },
        onTryAgain = { scope.launch(ui) { attributesTryAgain(model) } },
        onClear = { scope.launch(ui) { ClearAttributesAction(model)() } },
        texts = ListTexts(
            empty = localize("attributes_no_attributes_to_display"),
            nothingMatches = localize("rpos_table_nothing_matches"),
            loading = Words.t("at_loading"),
            tickAll = Words.t("at_tick_all"),
            emptyIcon = AttributesIcon,
        ),
        search = ListSearch(
            label = localize("common_search"),
            text = model.typed,
            onText = { model.typed = it },
            onSearch = { text -> scope.launch(ui) { SearchAttributesAction(model, text)() } },
        ),
        selection = model.selection,
        newButton = if (model.readOnly || model.screen == null) null else NewButton(
            name = localize("attributes_new"),
            icon = AttributesIcon,
            onClick = { onEdit(0L) },
            tag = "NewAttributeButton",
        ),
        ticked = if (model.readOnly) emptyList() else listOfNotNull(
            if (model.query.status == "archived") {
                // The Delete action is withheld in the archived view. Worked cases: status
                // "archived" gives only Restore, status "" gives only Delete, and status "all"
                // gives both.
                null
            } else {
                TickedAction(
                    name = localize("common_delete"),
                    icon = Icons.Filled.Delete,
                    tag = "DeleteAttributesButton",
                    danger = true,
                    onClick = onDelete,
                )
            },
            if (model.query.status == "") {
                // The active view, status "", has nothing to restore, so Restore is withheld
                // there.
                null
            } else {
                TickedAction(
                    name = localize("rpos_table_restore"),
                    icon = Icons.Filled.RestoreFromTrash,
                    tag = "RestoreAttributesButton",
                    onClick = onRestore,
                )
            },
        ),
        rowActions = listOf(
            RowAction(
                name = localize("attributes_update"),
                icon = Icons.Filled.Edit,
                tag = "EditAttribute",
                onClick = { onEdit(it.definitionId) },
            ),
        ),
        branch = ListPicker(
            label = localize("rpos_table_status"),
            icon = Icons.Filled.Inventory2,
            options = listOf(
                Option("", localize("rpos_table_status_active")),
                Option("archived", localize("rpos_table_status_archived")),
                Option("all", localize("rpos_table_status_all")),
            ),
            chosen = model.query.status,
            tag = "AttributesStatus",
            narrows = model.query.status != "",
            onChoose = { value -> scope.launch(ui) { ChooseStatusAction(model, value)() } },
        ),
        highlight = model.highlight,
        onHighlighted = { model.highlight = null },
    ) {
        // The editor is read into a local so every callback below acts on this same instance, even
        // if model.editor changes later.
        val working = model.editor
        if (working != null) {
            AttributeEditor(
                e = working,
                open = model.editorOpen,
                onSave = { scope.launch(ui) { SaveAttributeAction(model, working)() } },
                onClose = { CloseEditorAction(model)() },
                onAddValue = { scope.launch(ui) { AddValueAction(model, working)() } },
                onRemoveValue = { text -> scope.launch(ui) { RemoveValueAction(model, working, text)() } },
            )
        }
        // Shows whatever question onDelete or onRestore put into asking. It stays hidden when none
        // is pending.
        ConfirmDialog(asking)
    }
}

/**
 * Draws one row as a card: name, a preview line, an archived label for deleted rows, and the data
 * type as a chip. Deleted rows are dimmed to 60% opacity.
 */
@Composable
internal fun AttributeCard(row: AttributeListRow) {
    // The brand supplies the ink, muted and danger colours used below.
    val brand = LocalBrand.current
    Row(
        modifier = Modifier.alpha(if (row.deleted) 0.6f else 1f),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = row.name,
                style = MaterialTheme.typography.titleMedium,
                color = brand.ink,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The preview joins the group and the visibility with " · ", treating a visibility of
            // "-" as absent. For example, group "Size" with visibility "-" gives just "Size", and
            // a blank group with a real visibility gives the visibility alone.
            val preview = listOf(row.group, visibilityOf(row).takeIf { it != "-" }.orEmpty())
                .filter { it.isNotBlank() }
                .joinToString(" · ")
            // When both parts are blank the preview line is left out rather than drawn empty.
            if (preview.isNotEmpty()) {
                Text(
                    text = preview,
                    style = MaterialTheme.typography.bodySmall,
                    color = brand.muted,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Deleted rows carry the same archived label that the status picker uses.
            if (row.deleted) {
                Text(
                    localize("rpos_table_status_archived"),
                    style = MaterialTheme.typography.labelMedium,
                    color = brand.danger,
                )
            }
        }
        // Keeps a 12dp gap between the text column and the type chip.
        Spacer(Modifier.width(12.dp))
        // the data type as a chip
        Surface(
            shape = MaterialTheme.shapes.extraLarge,
            color = MaterialTheme.colorScheme.secondaryContainer,
            contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
        ) {
            // The type stays on one line, so the chip height stays constant.
            Text(
                row.kind,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
}

/**
 * Turns the row's visibility value into display text. The flags column and the card preview both
 * use it, so they always agree.
 */
fun visibilityOf(row: AttributeListRow): String = ModuleWords.said(row.visibility)

/**
 * Looks up every label on this page through ModuleWords.l.
 */
private fun localize(key: String): String = ModuleWords.l(key)

/**
 * One icon is shared by the read-only tile, the empty state and the New button.
 */
val AttributesIcon: ImageVector = Icons.Filled.Tune
