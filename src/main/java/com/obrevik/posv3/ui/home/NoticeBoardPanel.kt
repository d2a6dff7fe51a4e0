/*
 * Renders the notice board form: a search field, a category picker with a retention note, the last
 * result message, one card per notice, empty and loading states, and a button that loads more. All
 * of it reads and writes one shared NoticeBoardState, mainly its typed, kind, board, notices,
 * loading and said values. Each user event launches an action function on
 * Dispatchers.Main.immediate in the panel's coroutine scope, and the function it returns is
 * invoked with that coroutine's scope. Acknowledging a notice first goes through a confirmation
 * Question that rememberAsking holds and ConfirmDialog shows.
 */
package com.obrevik.posv3.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.BoardNotice
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.localBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.Button
import com.obrevik.posv3.ui.common.ConfirmDialog
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.ListPicker
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.PickerButton
import com.obrevik.posv3.ui.common.Question
import com.obrevik.posv3.ui.common.rememberAsking
import com.obrevik.posv3.ui.notices.NoticeBadge
import com.obrevik.posv3.ui.notices.noticesIcon
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

/**
 * Every fixed label in this file is looked up by key through this helper. Notice titles, messages
 * and authors are shown as they come.
 */
internal fun localize(key: String): String = ModuleWords.l(key)

/**
 * The notice board panel: a debounced search, a category filter, notice cards with an
 * acknowledge action, and paging.
 */
@Composable
fun NoticeBoardPanel(state: NoticeBoardState) {
    // Holds the question waiting for confirmation. ConfirmDialog at the end of the panel reads it,
    // so a question asked from a card appears there.
    val asking = rememberAsking()
    // Coroutines launched here are bound to the panel's composition and are cancelled when it
    // leaves.
    val scope = rememberCoroutineScope()
    val brand = localBrand.current

    // Debounced search (300 ms). `drop(1)` keeps the first composition from firing a spurious refresh.
    LaunchedEffect(state) {
        // The effect is keyed on the state object, so a new state restarts the pipeline.
        // debounce(300) waits for 300 ms with no further change, so typing "abc" quickly yields
        // one emission. The emitted text itself is ignored, because the action reads the state
        // directly.
        snapshotFlow { state.typed }
            .distinctUntilChanged()
            .drop(1)
            .debounce(300)
            .collect {
                // The search runs as its own child coroutine, so a slow search does not hold up
                // collection. A later debounced change can start another search before the earlier
                // one ends.
                launch(Dispatchers.Main.immediate) { typedSearchAction(state)(this) }
            }
    }

    // Content is only meaningful while state.open is true. Closing calls state.close, which leaves
    // the state object in place for reuse.
    FormHost(
        open = state.open,
        title = localize("rpos_notice_board_title"),
        onClose = state::close,
        tag = "NoticeBoard",
    ) {
        // Read once per composition. While it is null, the filter, the retention note and the
        // empty line stay hidden, and the remaining count falls to 0, so no paging button appears.
        val board = state.board
        // The search field — always visible.
        TextField(
            value = state.typed,
            onValueChange = { state.typed = it },
            modifier = Modifier.fillMaxWidth().testTag("NoticeBoardSearch").semantics {
                contentDescription = localize("radiance_notice_search_placeholder")
            },
            singleLine = true,
            shape = CircleShape,
            // No indicator line — a filled pill.
            colors = TextFieldDefaults.colors(
                disabledIndicatorColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            ),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = { scope.launch(Dispatchers.Main.immediate) { typedSearchAction(state)(this) } },
            ),
            placeholder = { Text(localize("rpos_notice_board_search")) },
            leadingIcon = { Icon(Icons.Filled.Search, null) },
            trailingIcon = if (state.typed.isNotEmpty()) ({
                // The clear button exists only while text is present. Clearing sets typed to ""
                // and runs emptySearchAction at once, without waiting for the debounce.
                IconButton({ state.typed = ""; scope.launch(Dispatchers.Main.immediate) { emptySearchAction(state)(this) } }) {
                    Icon(Icons.Filled.Close, contentDescription = localize("radiance_notice_search_clear"))
                }
            }) else null,
        )
        // The filter and the retention note need the board's categories and settings, so they wait
        // for the board to load.
        if (board != null) {
            // Kind filter, then the update-keep line.
            PickerButton(
                spec = ListPicker(
                    label = localize("radiance_notice_filter"),
                    icon = Icons.Filled.FilterList,
                    options = listOf(
                        Option("", localize("radiance_notice_all_categories")),
                    ) + board.categories.map { Option(it.value, localize(it.name)) },
                    selected = state.kind,
                    tag = "NoticeBoardKind",
                    onSelect = { scope.launch(Dispatchers.Main.immediate) { kindAction(state, it)(this) } },
                ),
            )
            // The "%1" placeholder becomes the month count, so 6 yields a line that names 6
            // months.
            Text(
                localize("rpos_home_notice_update_keep").replace("%1", board.updateKeepMonths.toString()),
                Modifier.testTag("NoticeBoardKeep"),
                style = MaterialTheme.typography.bodySmall,
                color = brand.muted,
            )
        }

        // The last result message, dismissable.
        state.said?.let { said ->
            InfoBar(
                tone = if (said.success) BarTone.Success else BarTone.Error,
                message = said.text,
                tag = "NoticeBoardMessage",
                onDismiss = { state.said = null },
            )
        }

        // Cards follow the order of state.notices. Each acknowledge closure captures its own
        // notice, so a confirmation acts on the card that was tapped.
        state.notices.forEach { notice ->
            NoticeCard(notice, onAcknowledge = {
                asking.ask(
                    acknowledgeQuestion { scope.launch(Dispatchers.Main.immediate) { acknowledgeAction(state, notice)(this) } },
                )
            })
        }

        // Empty line when there are no notices.
        if (board != null && board.total == 0L && !state.loading) {
            // Shown only when the board reports a total of 0 and no load is running. During a load
            // the spinner below takes its place. The test relies on board.total, not on the size
            // of the notices list.
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp).testTag("NoticeBoardEmpty"),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Icon(noticesIcon, contentDescription = null, Modifier.size(36.dp), tint = brand.muted)
                Text(
                    localize("notices_no_notices_to_display"),
                    style = MaterialTheme.typography.bodyMedium,
                    color = brand.muted,
                )
            }
        }
        // The spinner sits below any cards already shown, so the current cards stay visible while
        // a page loads.
        if (state.loading) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(Modifier.size(28.dp))
            }
        }

        // Paging — more notices exist beyond the shown slice.
        val remaining = if (board != null) board.total - board.shown else 0L
        // remaining is the board's total minus the count shown, so a total of 125 with 50 shown
        // leaves 75. The button is hidden while loading and cannot be tapped again until that load
        // ends.
        if (remaining > 0 && !state.loading) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                FilledTonalButton(
                    onClick = { scope.launch(Dispatchers.Main.immediate) { moreAction(state)(this) } },
                    modifier = Modifier.testTag("NoticeBoardMore"),
                ) {
                    // "%,d" with Locale.US groups thousands with commas whatever the device
                    // locale, so 1234 shows as "1,234" in place of "%1".
                    ButtonWords(
                        Icons.Filled.ExpandMore,
                        localize("rpos_home_notice_show_more").replace(
                            "%1",
                            String.format(Locale.US, "%,d", remaining),
                        ),
                    )
                }
            }
        }
    }
    // The dialog sits outside the FormHost content lambda but still reads the same asking holder
    // that the cards fill.
    ConfirmDialog(asking)
}

/**
 * The acknowledge key serves as both the dialog title and its confirm button label. onYes runs
 * only when the user confirms.
 */
private fun acknowledgeQuestion(onYes: () -> Unit): Question = Question(
    title = localize("radiance_notice_acknowledge"),
    text = localize("radiance_notice_acknowledge_confirm"),
    confirm = localize("radiance_notice_acknowledge"),
    icon = Icons.Filled.TaskAlt,
    onYes = onYes,
)

/**
 * One notice card: title, message, author and time, a category badge, and an acknowledge
 * button when the notice takes one.
 */
@Composable
private fun NoticeCard(notice: BoardNotice, onAcknowledge: () -> Unit) {
    // Supplies the ink and muted colours used for the card text.
    val brand = localBrand.current
    // The noticeId in the test tag keeps each card's tag distinct. The title serves as the card's
    // accessibility description.
    Card(
        modifier = Modifier.fillMaxWidth().testTag("NoticeCard${notice.noticeId}").semantics {
            contentDescription = notice.title
        },
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The title takes all width the button leaves through weight(1f), so a long title
            // wraps rather than pushing the button off the card.
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    notice.title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = brand.ink,
                    modifier = Modifier.weight(1f),
                )
                // Only notices marked acknowledgeable get the button and its 8 dp gap. Other cards
                // show the title across the full row.
                if (notice.acknowledgeable) {
                    Spacer(Modifier.width(8.dp))
                    Button(
                        onClick = onAcknowledge,
                        modifier = Modifier.testTag("NoticeAcknowledge${notice.noticeId}"),
                        content = {
                            ButtonWords(Icons.Filled.TaskAlt, localize("radiance_notice_acknowledge"))
                        },
                    )
                }
            }
            // The message body is shown in full, in ink colour, under the title row.
            Text(
                notice.message,
                style = MaterialTheme.typography.bodyMedium,
                color = brand.ink,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // An empty `when` string is replaced by the localized invalid-date text, so the
                // line is never blank.
                val base = notice.`when`.ifEmpty { localize("radiance_notice_invalid_date") }
                // With an author the line reads "author · time". With an empty author it reads the
                // time text alone.
                Text(
                    if (notice.author.isNotEmpty()) "${notice.author} · $base" else base,
                    style = MaterialTheme.typography.bodySmall,
                    color = brand.muted,
                    modifier = Modifier.weight(1f),
                )
                // Keeps the badge 8 dp from the author and time text, which fills the rest of the
                // row through weight(1f).
                Spacer(Modifier.width(8.dp))
                // The badge label uses the localized categoryKey only when Words has that key.
                // Otherwise it falls back to the raw category string, which is also passed as the
                // badge's first argument.
                NoticeBadge(
                    notice.category,
                    if (Words.has(notice.categoryKey)) localize(notice.categoryKey) else notice.category,
                )
            }
        }
    }
}
