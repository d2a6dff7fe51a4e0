/*
 * Draws the settings tab on a tablet as a form split into steps, all driven by one shared
 * FormSteps in the tab state. TabletTab picks a layout from the width it is given and from the
 * brand's touch flag. Wide screens get a fixed analysis rail beside the canvas. Narrower screens
 * get SectionRail, a row of tabs, above the canvas. Every layout wires the same navigation, save,
 * apply and reset callbacks, so choosing a tab, continuing or going back all move the same current
 * step index.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SettingsScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.localBrand
import com.obrevik.posv3.ui.rememberReduceMotion
import com.obrevik.posv3.ui.common.FormSteps
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Builds one tab per visible step, so hidden steps get no tab but keep their index in steps.steps.
 * Tapping a tab calls steps.show with that step index, not with the tab's position in the rail.
 */
@Composable
private fun SectionRail(steps: FormSteps) {
    val scheme = MaterialTheme.colorScheme
    val visible = steps.visible
    ScrollableTabRow(selectedTabIndex = visible.indexOf(steps.current).coerceAtLeast(0), edgePadding = 12.dp) {
        // Tags are numbered by position in the rail, starting at 1.
        visible.forEachIndexed { position, index ->
            val step = steps.steps[index]
            // A step listed in steps.marked is drawn with the error colour and error icon instead
            // of its own icon. Its accessibility label comes from the "step_to_fix" phrase filled
            // with the title, so screen readers announce it differently from a plain title.
            val broken = index in steps.marked
            Tab(
                selected = steps.current == index,
                onClick = { steps.show(index) },
                modifier = Modifier.testTag("SettingsSection${position + 1}")
                    .semantics { contentDescription = if (broken) Words.t("step_to_fix", step.title) else step.title },
                text = {
                    Text(
                        step.title,
                        color = if (broken) scheme.error else Color.Unspecified,
                        maxLines = 1,
                    )
                },
                icon = {
                    Icon(
                        imageVector = if (broken) Icons.Filled.Error else step.icon,
                        contentDescription = null,
                        tint = if (broken) scheme.error else LocalContentColor.current,
                    )
                },
            )
        }
    }
}

/**
 * The layout is chosen again whenever the available width or the brand changes. Save and apply go
 * through actions. Reset reloads the model and reopens this screen by its id.
 */
@Composable
private fun TabletTab(
    model: SettingsModel,
    state: SettingsTabState,
    screen: SettingsScreen,
    actions: SettingsActions,
    open: (String) -> Unit,
) {
    val brand = localBrand.current
    // Save, apply and reset coroutines are tied to this composition, so any still running are
    // cancelled when the tab leaves the screen.
    val scope = rememberCoroutineScope()
    // With the immediate main dispatcher, a reset started from a click on the main thread begins
    // at once instead of waiting for a later dispatch.
    val immediate = Dispatchers.Main.immediate
    val reduceMotion = rememberReduceMotion()

    Surface(
        modifier = Modifier.fillMaxSize()
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 16.dp)
            .testTag("SettingsTabBody"),
        color = MaterialTheme.colorScheme.surfaceContainerLow,
        shape = MaterialTheme.shapes.large,
    ) {
        BoxWithConstraints(Modifier.fillMaxSize().imePadding()) {
            // The threshold is the width inside the surface after its padding. For example, 1100dp
            // gives the side layout, while 900dp gives the tab rail layout.
            val side = maxWidth >= 1000.dp

            BodyFrame(
                padding = 1.dp,
                applyFooterInset = true,
                modifier = Modifier.fillMaxSize(),
                shape = MaterialTheme.shapes.large,
            ) {
            if (side) {
                Row(Modifier.fillMaxSize()) {
                    // The analysis rail keeps a fixed 260dp width, and the divider and canvas
                    // column share whatever width is left.
                    AnalysisRail(
                        state = state,
                        modifier = Modifier.width(260.dp).fillMaxHeight(),
                    )

                    VerticalDivider()

                    Column(Modifier.weight(1f).fillMaxHeight().imePadding()) {
                        // Only non-touch brands show the docktail above the canvas, and only the
                        // docktail receives the open callback.
                        if (!brand.touch) StaticDocktail(state, open, modifier = Modifier.fillMaxWidth())
                        // Save calls actions.save with its default reload behaviour, while apply
                        // passes reload = false. Saving is always false here, so the canvas never
                        // shows a saving state from this call.
                        CanvasShell(
                            steps = state.steps,
                            current = state.steps.current,
                            marked = state.steps.marked,
                            reduceMotion = reduceMotion,
                            onContinue = state::next,
                            onPrevious = state::previous,
                            onSave = { actions.save(scope) },
                            onApply = { actions.save(scope, reload = false) },
                            onReset = {
                                scope.launch(immediate) {
                                    // The reload runs on the Default dispatcher so the main thread
                                    // is not blocked. Its result is then used back on the main
                                    // dispatcher to call onAppSettings with this screen's id.
                                    val reloaded = withContext(Dispatchers.Default) { model.reload() }
                                    reloaded.onAppSettings(screen.id)
                                }
                            },
                            editable = true,
                            canSave = state.tab.canSave,
                            saving = false,
                            onDirectCancel = actions::reset,
                            detailRequests = state::detailRequest,
                            notesRequests = state::notesRequest,
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                        )
                    }
                }
            } else {
                Column(Modifier.fillMaxSize()) {
                    // Both narrow branches share this modifier, so the canvas fills the height
                    // left under the section rail and moves clear of the on-screen keyboard.
                    val canvasModifier = Modifier.weight(1f).fillMaxWidth().imePadding()
                    SectionRail(state.steps)
                    // Touch brands get the same canvas shell as the wide layout. Other brands get
                    // a plain form body with an action strip pinned below it.
                    if (brand.touch) {
                        CanvasShell(
                            steps = state.steps,
                            current = state.steps.current,
                            marked = state.steps.marked,
                            reduceMotion = reduceMotion,
                            onContinue = state::next,
                            onPrevious = state::previous,
                            onSave = { actions.save(scope) },
                            onApply = { actions.save(scope, reload = false) },
                            onReset = {
                                scope.launch(immediate) {
                                    val reloaded = withContext(Dispatchers.Default) { model.reload() }
                                    reloaded.onAppSettings(screen.id)
                                }
                            },
                            editable = true,
                            canSave = state.tab.canSave,
                            saving = false,
                            onDirectCancel = actions::reset,
                            detailRequests = state::detailRequest,
                            notesRequests = state::notesRequest,
                            modifier = canvasModifier,
                        )
                    } else {
                        Column(canvasModifier) {
                            // The backdrop takes the full weight of the column, which leaves room
                            // for the action strip at the bottom.
                            CanvasBackdrop(Modifier.weight(1f)) {
                                SettingsFormBody(
                                    steps = state.steps,
                                    current = state.steps.current,
                                    reduceMotion = reduceMotion,
                                    detailRequests = state::detailRequest,
                                    notesRequests = state::notesRequest,
                                    canSave = state.tab.canSave,
                                    onDirectCancel = actions::reset,
                                )
                            }
                            // The strip always receives editable = true and saving = false, so
                            // only canSave and the current step change which of its actions are
                            // available.
                            TouchActionStrip(
                                steps = state.steps,
                                editable = true,
                                canSave = state.tab.canSave,
                                saving = false,
                                onPrevious = state::previous,
                                onContinue = state::next,
                                onSave = { actions.save(scope) },
                                isTablet = true,
                            )
                        }
                    }
                }
            }
            }
        }
    }
}
