/*
 * Builds the notices list screen by connecting a NoticesModel to the shared ListPage, and supplies
 * the category badge and card used to draw each row. NoticesPage makes one model per session and
 * opens it once. It then rereads the model's list, screen, editor, selection and highlight on
 * every recomposition. Each user action (sort, page, page size, search, clear, retry, delete,
 * save) is launched on the main immediate dispatcher into the model. A read-only model hides the
 * new button and the ticked delete and shows a lock. Deletion always passes through a confirm
 * question before reaching the model.
 */
package com.obrevik.posv3.ui.notices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.NoticeListRow
import com.obrevik.pos.core.NoticesScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.localBrand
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

/** The notices module's icon. */
val noticesIcon: ImageVector = Icons.Filled.Campaign

/** Looks a label key up in [ModuleWords]. */
private fun localize(key: String): String = ModuleWords.l(key)

/**
 * The category badge's background and text colours.
 *
 * In [dark] the background is faded and the text is white.
 */
fun noticeBadge(category: String, dark: Boolean): Pair<Color, Color> {
    // The destructured `category` shadows the parameter and holds the background colour. Matching
    // on the uppercased name means "memo" and "Memo" both hit the MEMO branch. Any unknown or
    // empty category falls to slate grey with white text.
    val (category, ink) = when (category.uppercase()) {
        "MEMO"     -> Color(0xFFF59E0B) to Color(0xFF1F2937)
        "UPDATE"   -> Color(0xFF059669) to Color.White
        "WARNING"  -> Color(0xFFE11D48) to Color.White
        "EMPLOYEE" -> Color(0xFF0284C7) to Color.White
        "SYSTEM"   -> Color(0xFF334155) to Color.White
        else       -> Color(0xFF64748B) to Color.White
    }
    // In dark mode, MEMO's dark text is replaced by white as well. So MEMO becomes amber at 40%
    // alpha with white text, while in light mode it stays solid amber with dark grey text.
    return if (dark) category.copy(alpha = 0.4f) to Color.White else category to ink
}

/** A notice's category as a badge. */
@Composable
fun NoticeBadge(category: String, label: String, modifier: Modifier = Modifier) {
    // Only the brand's dark flag is used here, to pick the badge colours.
    val brand = localBrand.current
    val (background, ink) = noticeBadge(category, brand.dark)
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.extraLarge,
        color = background,
        contentColor = ink,
    ) {
        // The label is kept to one line with small padding so the badge stays pill-shaped beside
        // wrapping text.
        Text(
            label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp),
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/** The table columns for those of [NoticesScreen.columns] that have a label. */
private fun columnsOf(screen: NoticesScreen?): List<TableColumn<NoticeListRow>> =
    screen?.columns.orEmpty()
        .filter { it.labelKey.isNotEmpty() }
        .mapNotNull { column ->
            val label = localize(column.labelKey)
            // A column gets a sort key only when the screen marks it sortable; otherwise the key
            // is null.
            val sort = column.key.takeIf { column.sortable }
            // Only these four keys produce columns, and mapNotNull drops any other key. Columns
            // with an empty label key were already filtered out above. The title is the only
            // column given a null width, while the others use fixed widths.
            when (column.key) {
                "notice_id" -> TableColumn(
                    label,
                    72.dp,
                    sortKey = sort,
                    accent = true,
                    text = { it.noticeId.toString() },
                )
                "title" -> TableColumn(
                    label,
                    width = null,
                    sortKey = sort,
                    text = { it.title },
                )
                "location" -> TableColumn(
                    label,
                    190.dp,
                    sortKey = sort,
                    text = { it.location },
                )
                "category" -> TableColumn(
                    label,
                    140.dp,
                    sortKey = sort,
                    text = { it.categoryLabel },
                )
                else -> null
            }
        }

/**
 * Shows the paged, searchable notice table with its editor panel and delete confirmation.
 */
@Composable
fun NoticesPage(session: Session) {
    // The same page work object is given to both the model and ListPage.
    val work = rememberPageWork(session)
    // The model is keyed on the session, so a new session builds a fresh model and drops the old
    // one's state.
    val model = remember(session) { NoticesModel(session, work) }
    val scope = rememberCoroutineScope()
    // Main.immediate runs model calls at once when the caller is already on the main thread,
    // instead of queueing them.
    val main = Dispatchers.Main.immediate
    val asking = rememberAsking()

    // This runs once per model, so it opens again only when the session, and with it the model,
    // changes.
    LaunchedEffect(model) { launch(main) { model.open() } }

    val l = model.list
    // The answer is rebuilt only when model.list is replaced by a different object. A null list
    // gives a null answer.
    val answer = remember(l) {
        l?.let {
            ListAnswer(
                it.rows, it.total, it.offset, it.limit, it.page, it.pages,
                it.pageLinks, it.pageSizes, it.sort, it.order, it.sorted, it.narrowed,
            )
        }
    }
    // A null screen yields no columns until the screen arrives.
    val columns = remember(model.screen) { columnsOf(model.screen) }

    // Opens the editor on a notice, or on a new one for null.
    val edit: (Long?) -> Unit = { id -> scope.launch(main) { model.edit(id) } }

    // Read-only mode suppresses the new button and bulk delete below, yet the row edit action and
    // open-on-tap stay available.
    val readOnly = model.readOnly

    // The new button also waits for the screen to load. Delete asks only when at least one row is
    // ticked, and model.delete runs only after confirmation. onHighlighted clears the highlight so
    // it is shown once.
    ListPage(
        title = localize("module_notices"),
        work = work,
        answer = answer,
        key = { it.noticeId },
        rowTitle = { it.title },
        columns = columns,
        card = { NoticeCard(it) },
        onOpen = { edit(it.noticeId) },
        onSort = { scope.launch(main) { model.sort(it) } },
        onPage = { scope.launch(main) { model.page(it) } },
        onSize = { scope.launch(main) { model.pageSize(it) } },
        onClear = { scope.launch(main) { model.clear() } },
        onTryAgain = { scope.launch(main) { model.tryAgain() } },
        texts = ListTexts(
            empty = localize("notices_no_notices_to_display"),
            nothingMatches = localize("rpos_table_nothing_matches"),
            loading = Words.t("nt_loading"),
            tickAll = Words.t("nt_tick_all"),
            emptyIcon = noticesIcon,
        ),
        search = ListSearch(
            label = localize("common_search"),
            text = model.typed,
            onText = { model.typed = it },
            onSearch = { scope.launch(main) { model.search(it) } },
        ),
        selection = model.selection,
        newButton = if (readOnly || model.screen == null) null else NewButton(
            name = localize("notices_new"),
            icon = noticesIcon,
            tag = "NewNoticeButton",
        ) { edit(null) },
        ticked = if (readOnly) emptyList() else listOf(
            TickedAction(
                name = localize("common_delete"),
                icon = Icons.Filled.Delete,
                tag = "DeleteNoticesButton",
                danger = true,
            ) { ids ->
                if (ids.isNotEmpty()) asking.ask(
                    Question(
                        title = localize("common_delete"),
                        body = localize("notices_confirm_delete"),
                        confirm = localize("common_delete"),
                        icon = Icons.Filled.Delete,
                        destructive = true,
                    ) { scope.launch(main) { model.delete(ids) } },
                )
            },
        ),
        rowActions = listOf(
            RowAction(
                name = localize("notices_update"),
                icon = Icons.Filled.Edit,
                tag = "EditNotice",
            ) { edit(it.noticeId) },
        ),
        highlight = model.highlight,
        onHighlighted = { model.highlight = null },
        notice = if (readOnly) {
            { Icon(Icons.Filled.Lock, contentDescription = null) }
        } else null,
        panels = {
            val draft = model.editor
            if (draft != null) NoticeEditor(draft, model.editorOpen, { scope.launch(main) { model.save(draft) } }, model::closeEditor)
            ConfirmDialog(asking)
        },
    )
}

/** A notice row as a card: title and location beside the category badge. */
@Composable
internal fun NoticeCard(row: NoticeListRow) {
    // The brand supplies the title and location text colours.
    val brand = localBrand.current
    // The text column takes the spare width, leaving the badge at its natural size on the right.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Long titles wrap to two lines and then end in an ellipsis.
            Text(
                row.title,
                color = brand.ink,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium,
            )
            // A blank location is left out entirely rather than drawn as an empty line.
            if (row.location.isNotBlank()) Text(
                row.location,
                color = brand.muted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // This keeps a fixed gap so a long title never touches the badge.
        Spacer(Modifier.width(12.dp))
        // The raw category picks the colour while the category label supplies the visible text.
        NoticeBadge(row.category, row.categoryLabel)
    }
}
