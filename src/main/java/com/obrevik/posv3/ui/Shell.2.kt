package com.obrevik.posv3.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.shop.Session

// Shell body shown inside a BoxWithConstraints: a navigation rail on wide screens, and a
// drawer with a bottom bar on narrow ones.
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BoxWithConstraintsScope.shellContent(
    modules: List<AppModule>,
    selectedId: MutableState<String>,
    personOpen: MutableState<Boolean>,
    personPage: MutableState<String?>,
    title: String,
    session: Session,
    onMenuClick: () -> Unit,
    onSignOut: () -> Unit,
    onBackClick: (() -> Unit)?,
    onSearch: ((String) -> Unit)?,
    screenContent: @Composable (Modifier) -> Unit,
) {
    // 840dp is the Material expanded-width breakpoint. A width of exactly 840dp takes the rail
    // layout.
    if (maxWidth >= 840.dp) {
        // Wide layout — pinned left navigation rail.
        Row(Modifier.fillMaxSize()) {
            NavigationRail(
                header = {
                    Spacer(Modifier.height(8.dp))
                },
                content = {
                    railContent(modules, selectedId, personOpen, personPage)
                },
            )
            // Inset handling here matches the narrow layout so screens render the same in both.
            Scaffold(
                topBar = {
                    PosTopBar(title, session, onMenuClick, null, null, onSignOut, onBackClick, onSearch)
                },
                content = { inner ->
                    screenContent(
                        Modifier
                            .padding(inner)
                            .consumeWindowInsets(inner)
                            .fillMaxSize(),
                    )
                },
            )
        }
    } else {
        // Narrow layout — material3 modal drawer + bottom NavigationBar.
        val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
        // The drawer's open and close calls suspend, so the drawer content and top bar get this
        // scope to launch them.
        val scope = rememberCoroutineScope()
        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                ModalDrawerSheet {
                    drawerContent(modules, selectedId, personOpen, personPage, scope, drawerState)
                }
            },
        ) {
            // The inner padding already accounts for the top and bottom bars. Consuming it as well
            // keeps nested screens from applying the same insets a second time.
            Scaffold(
                topBar = {
                    topBarContent(title, session, onMenuClick, scope, drawerState, personOpen, personPage, onSignOut, onBackClick, onSearch)
                },
                bottomBar = {
                    // Hide the bar while the soft keyboard is open.
                    if (!WindowInsets.isImeVisible) {
                        // The bar holds at most five items: up to four module tabs plus the person
                        // tab.
                        NavigationBar {
                            // Only the first four modules get a bottom tab.
                            for (module in modules.take(4)) {
                                // A module tab counts as selected only while no person view is
                                // open, so it and the person tab are never both highlighted.
                                // Clicking it clears both person flags for the same reason.
                                NavigationBarItem(
                                    selected = !personOpen.value && personPage.value == null &&
                                        module.id == selectedId.value,
                                    onClick = {
                                        selectedId.value = module.id
                                        personOpen.value = false
                                        personPage.value = null
                                    },
                                    icon = {
                                        Icon(AppModules.iconOf(module.id), contentDescription = null)
                                    },
                                    label = {
                                        Text(module.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    },
                                )
                            }
                            // This tab is selected while the person panel is open or a person page
                            // is set. Clicking reopens the panel at its root by resetting the page
                            // to null. UI tests find it by the "PersonTab" tag. The label keeps
                            // the text before the first space, or the whole name if it has none.
                            NavigationBarItem(
                                selected = personOpen.value || personPage.value != null,
                                onClick = {
                                    personOpen.value = true
                                    personPage.value = null
                                },
                                icon = {
                                    Avatar(session.person.name, 26)
                                },
                                modifier = Modifier.testTag("PersonTab"),
                                label = {
                                    Text(session.person.name.substringBefore(' '), maxLines = 1)
                                },
                            )
                        }
                    }
                },
                content = { inner ->
                    screenContent(
                        Modifier
                            .padding(inner)
                            .consumeWindowInsets(inner)
                            .fillMaxSize(),
                    )
                },
            )
        }
    }
}
