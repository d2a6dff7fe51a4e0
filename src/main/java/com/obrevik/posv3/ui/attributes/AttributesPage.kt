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
            // A column that is not sortable gets a null sort key, so its header cannot be used to
            // sort.
            val sort = column.key.takeIf { column.sortable }
            // Columns keep the order the screen lists them in; an unknown key maps to null and is
            // dropped, after labelless columns were already removed.
            when (column.key) {
                "definition_id" ->
                    TableColumn(label, 72.dp, sort = sort, monospace = true, end = true) {
                        it.definitionId.toString()
                    }
                "definition_name" ->
                    TableColumn(label, null, sort = sort, primary = true) { it.name }
                "definition_type" ->
                    TableColumn(label, 130.dp, sort = sort) { it.kind }
                "definition_group" ->
                    TableColumn(label, 180.dp, sort = sort) { it.group }
                "definition_flags" ->
                    TableColumn(label, 220.dp, sort = sort, end = true) { visibilityOf(it) }
                else -> null
            }
        }
        ?: emptyList()

@Composable
fun AttributesPage(session: Session) {
    val work = rememberPageWork(session)
    // The model, and with it the page work, is rebuilt only when the session changes, so typed
    // text, selection and query survive recomposition.
    val model = remember(session) { AttributesModel(session, work) }
    val scope = rememberCoroutineScope()
    // Main.immediate runs a launched call straight away when already on the main thread instead of
    // waiting for the next dispatch.
    val ui = Dispatchers.Main.immediate
    val asking = rememberAsking()

    // Keyed on the model, so the first load runs once per model, not on every recomposition.
    LaunchedEffect(model) { launch(ui) { refreshAttributes(model) } }

    val shape = model.list
    // Rebuilt only when the model hands over a new list object; stays null until the first load
    // arrives.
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
    // A null screen gives no columns, so the table has nothing to show until the screen
    // description loads.
    val columns = remember(model.screen) { columnsOf(model.screen) }

    // Id 0L is what the New button passes; every other call passes an existing row's definitionId.
    val onEdit = { id: Long -> scope.launch(ui) { editAttribute(model, id) }; Unit }
    // An empty tick list asks nothing; the deletion only starts from the dialog's confirm.
    val onDelete = { ids: List<Long> ->
        if (ids.isNotEmpty()) asking.ask(
            Question(
                title = localize("common_delete"),
                message = localize("attributes_confirm_delete"),
                confirm = localize("common_delete"),
                icon = Icons.Filled.Delete,
                destructive = true,
            ) { scope.launch(ui) { deleteAttributes(model, ids) } },
        )
        Unit
    }
    // Same flow as deleting, but the dialog is not marked destructive.
    val onRestore = { ids: List<Long> ->
        if (ids.isNotEmpty()) asking.ask(
            Question(
                title = localize("rpos_table_restore"),
                message = localize("rpos_table_confirm_restore"),
                confirm = localize("rpos_table_restore"),
                icon = Icons.Filled.RestoreFromTrash,
            ) { scope.launch(ui) { restoreAttributes(model, ids) } },
        )
        Unit
    }

    ListPage(
        title = localize("module_attributes"),
        work = work,
        answer = answer,
        key = { it.definitionId },
        cardTitle = { it.name },
        columns = columns,
        onRowClick = { onEdit(it.definitionId) },
        onSort = { key -> scope.launch(ui) { setSort(model, key) } },
        onPage = { p -> scope.launch(ui) { setPage(model, p) } },
        onPageSize = { size -> scope.launch(ui) { setPageSize(model, size) } },
        onRetry = { scope.launch(ui) { refreshAttributes(model) } },
        onClearFilters = { scope.launch(ui) { clearFilters(model) } },
        texts = ListTexts(
            empty = localize("attributes_no_attributes_to_display"),
            noMatch = localize("rpos_table_nothing_matches"),
            loading = Words.t("at_loading"),
            tickAll = Words.t("at_tick_all"),
            icon = AttributesIcon,
        ),
        searchBox = ListSearch(
            hint = localize("common_search"),
            text = model.typed,
            onTyping = { model.typed = it },
            onSubmit = { text -> scope.launch(ui) { setQuery(model, text) } },
        ),
        selection = model.selection,
        newButton = if (model.readOnly || model.screen == null) null else NewButton(
            text = localize("attributes_new"),
            icon = AttributesIcon,
            onClick = { onEdit(0L) },
            tag = "NewAttributeButton",
        ),
        tickedActions = if (model.readOnly) emptyList() else listOfNotNull(
            if (model.query.status == "archived") {
                // Archived rows cannot be deleted again, so the action is hidden while that status
                // is picked.
                null
            } else {
                TickedAction(
                    text = localize("common_delete"),
                    icon = Icons.Filled.Delete,
                    tag = "DeleteAttributesButton",
                    destructive = true,
                    onClick = onDelete,
                )
            },
            if (model.query.status == "") {
                // Under the default status "" nothing is archived, so restore is hidden; with
                // "all" both actions show.
                null
            } else {
                TickedAction(
                    text = localize("rpos_table_restore"),
                    icon = Icons.Filled.RestoreFromTrash,
                    tag = "RestoreAttributesButton",
                    onClick = onRestore,
                )
            },
        ),
        rowActions = listOf(
            RowAction(
                label = localize("attributes_update"),
                icon = Icons.Filled.Edit,
                tag = "EditAttribute",
                onClick = { onEdit(it.definitionId) },
            ),
        ),
        picker = ListPicker(
            label = localize("rpos_table_status"),
            icon = Icons.Filled.Inventory2,
            options = listOf(
                Option("", localize("rpos_table_status_active")),
                Option("archived", localize("rpos_table_status_archived")),
                Option("all", localize("rpos_table_status_all")),
            ),
            current = model.query.status,
            tag = "AttributesStatus",
            trail = model.query.status != "",
            onPick = { value -> scope.launch(ui) { setStatusFilter(model, value) } },
        ),
        highlight = model.highlight,
        onClearHighlight = { model.highlight = null },
        cardCaption = { row -> AttributeCard(row) },
        // without ticking there is no checkbox, so a read-only card leads with the module icon
        cardLeading = if (!model.readOnly) null else ({
            // Shown only when read-only, where no tick box takes the card's leading slot.
            Box(
                Modifier
                    .size(56.dp)
                    .clip(MaterialTheme.shapes.extraLarge)
                    .background(MaterialTheme.colorScheme.secondaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    AttributesIcon,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.onSecondaryContainer,
                )
            }
        }),
    ) {
        // The editor is read once into a local so every callback below acts on this same instance
        // even if the model later swaps or clears its editor.
        val working = model.editor
        if (working != null) {
            AttributeEditor(
                working = working,
                open = model.editorOpen,
                onSave = { scope.launch(ui) { submitEditor(model, working) } },
                onDismiss = { model.closeEditor() },
                onDelete = { scope.launch(ui) { resetEditor(model, working) } },
                onValueChange = { text -> scope.launch(ui) { updateEditorValue(model, working, text) } },
            )
        }
        // Placed inside the page content so questions raised by delete and restore appear over the
        // list.
        ConfirmDialog(asking)
    }
}

/**
 * Archived rows are dimmed to 0.6 alpha and get an extra archived label.
 */
@Composable
private fun AttributeCard(row: AttributeListRow) {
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
            // Visibility "-" counts as none and blank parts are dropped, so group "Size" with
            // visibility "-" gives just "Size"; both empty leaves no preview line.
            val preview = listOf(row.group, visibilityOf(row).takeIf { it != "-" }.orEmpty())
                .filter { it.isNotBlank() }
                .joinToString(" · ")
            if (preview.isNotEmpty()) {
                Text(
                    text = preview,
                    style = MaterialTheme.typography.bodySmall,
                    color = brand.muted,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            if (row.deleted) {
                Text(
                    localize("rpos_table_status_archived"),
                    style = MaterialTheme.typography.labelMedium,
                    color = brand.danger,
                )
            }
        }
        // Keeps the type chip 12 dp from the text column, which takes all remaining width.
        Spacer(Modifier.width(12.dp))
        // the data type as a chip
        Surface(
            shape = MaterialTheme.shapes.extraLarge,
            color = MaterialTheme.colorScheme.secondaryContainer,
            contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
        ) {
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
 * Shared by the table column and the card so both show the same visibility text.
 */
fun visibilityOf(row: AttributeListRow): String = ModuleWords.said(row.visibility)

private fun localize(key: String): String = ModuleWords.l(key)

/**
 * One icon for the empty state, the New button and the read-only card leading slot.
 */
val AttributesIcon: ImageVector = Icons.Filled.Tune
