/*
 * Renders the settings wizard for one tab: a rail of step heads and the body of the chosen step,
 * with a helper that switches between settings tabs. StepBody and SectionRail both read the shared
 * SettingsTabState. The rail's step indices choose which body is drawn, and a click on a step head
 * calls steps.goTo to move there. tabHeadClick sends tab changes to the model on the main
 * dispatcher.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SecondaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrevik.pos.core.SettingsPage
import com.obrevik.pos.core.SettingsTabName
import com.obrevik.posv3.ui.LocalBrand
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

/** Selects a tab head, switching to that tab's page; re-selecting the current one is a
 *  no-op.
 */
internal fun tabHeadClick(
    name: SettingsTabName,
    page: SettingsPage,
    scope: CoroutineScope,
    mainDispatcher: MainCoroutineDispatcher,
    model: SettingsModel,
) {
    // The id check stops a redundant switchTab when the current tab is clicked. The switch is
    // launched in scope, so this function returns before the model has changed.
    if (name.id != page.sub) scope.launch(mainDispatcher) { model.switchTab(name) }
}

/** One wizard step's content: the section card, or — on the last step — the
 *  tab's trailing subtables and info (BIR machines folded into the BIR section).
 */
@Composable
private fun ColumnScope.StepBody(
    state: SettingsTabState,
    sec: Int,
    actions: SettingsActions,
) {
    val page = state.page
    val bir = LocalBrand.current
    val n = page.sections.size
    // Steps below n each show one section, and any index of n or more is the final step. With
    // three sections, steps 0 to 2 are sections and step 3 holds the subtables.
    if (sec < n) {
        val section = page.sections[sec]
        if (section.intro.isNotEmpty()) {
            Text(section.intro, color = bir.soft, style = MaterialTheme.typography.bodyMedium)
        }
        // state.sections is read by the same index as page.sections, so both lists must keep the
        // same order and length.
        SectionFields(state, state.sections[sec])
        // The BIR machine table rides on the BIR section.
        if (section.id == "bir_machine") {
            // The machine table is read-only when the tab is read-only or when machines.system is
            // false.
            page.machines?.let { MachinesCard(it, state.readOnly || !it.system, actions) }
        }
    } else {
        // The last wizard step: subtables and info.
        page.rows?.let { RowsCard(state, it, actions) }
        // The archived and wallet cards also honour page.readOnly, while the other cards only
        // follow state.readOnly.
        if (page.archived.isNotEmpty()) ArchivedCard(page, state.readOnly || page.readOnly, actions)
        page.spots?.let { SpotsCard(it, state.readOnly, actions) }
        page.switch?.let { SwitchCard(it, state.readOnly, actions) }
        page.wallets?.let { WalletsCard(it, state.readOnly || page.readOnly, actions) }
        page.fees?.let { FeesCard(it, state.readOnly, actions) }
        if (page.info.isNotEmpty()) InfoCard(page.info)
    }
    // Both branches end with this gap, so every step has the same bottom spacing.
    Spacer(Modifier.height(8.dp))
}

/** The wizard rail: one scrollable tab per shown step, hidden when there is at most
 *  one. A [SecondaryScrollableTabRow] on the surfaceContainerLow rail.
 */
@Composable
private fun SectionRail(
    state: SettingsTabState,
) {
    val steps = state.steps
    val shown = steps.shown
    // No rail is drawn for zero or one shown step.
    if (shown.size <= 1) return
    val colors = MaterialTheme.colorScheme
    // indexOf gives -1 when the current step is not among the shown ones, so it is clamped to the
    // first tab.
    val selectedIndex = shown.indexOf(steps.current).coerceAtLeast(0)
    SecondaryScrollableTabRow(
        selectedTabIndex = selectedIndex,
        modifier = Modifier.testTag("SettingsSections"),
        containerColor = colors.surfaceContainerLow,
        edgePadding = 16.dp,
        tabs = { shown.forEachIndexed { k, idx ->
        val current = idx == steps.current
        // A passed step shows the accent check.
        val did = idx in steps.completed

        Tab(
          selected = current,
          onClick = {
            // Jump straight to a step (back AND forward).
            steps.goTo(idx)
          },
          selectedContentColor = colors.primary,
          unselectedContentColor = colors.onSurfaceVariant,
          text = {
          Row(verticalAlignment = Alignment.CenterVertically) {
          // Completed steps show a check, and every other step shows a plus, both in the primary
          // colour.
          Text(
            text = if (did) "\u2713" else "+",
            modifier = Modifier.width(14.dp),
            textAlign = TextAlign.Center,
            color =
              colors.primary,
          )
          // Step number badge.
          Text(
            text = "${k + 1}",
            modifier =
              Modifier.size(16.dp)
                .background(colors.secondaryContainer, CircleShape),
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
            lineHeight = 16.sp,
            color = colors.onSecondaryContainer,
          )
          }
          }
        )
        } }
    )
}
