package com.obrevik.posv3.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.R
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun ColumnScope.DrawerSheetContent(
    modules: List<AppModule>,
    selected: MutableState<String>,
    drawerOpen: MutableState<Boolean>,
    pending: MutableState<String?>,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    Row(
        modifier = Modifier.padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The mark is decorative because the title text beside it names the app.
        Image(
            painter = painterResource(R.drawable.ic_mark),
            contentDescription = null,
            modifier = Modifier.size(28.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(Words.t("nav_name"), style = MaterialTheme.typography.titleMedium)
    }
    HorizontalDivider()
    // Scrolls so that every module stays reachable when the list is taller than the drawer.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(vertical = 8.dp)
    ) {
        // An item is highlighted only while drawerOpen is false, pending is null and its id
        // matches selected. Clicking sets the selection, clears both flags, then closes the drawer
        // in a coroutine because close() suspends.
        modules.forEach { module ->
            NavigationDrawerItem(
                label = { Text(module.name) },
                selected = !drawerOpen.value && pending.value == null && module.id == selected.value,
                onClick = {
                    selected.value = module.id
                    drawerOpen.value = false
                    pending.value = null
                    scope.launch { drawerState.close() }
                },
                icon = { Icon(AppModules.iconOf(module.id), contentDescription = null) },
                modifier = Modifier.padding(horizontal = 12.dp)
            )
        }
    }
}

@Composable
private fun TopBarContent(
    title: String,
    session: Session,
    onMenu: () -> Unit,
    scope: CoroutineScope,
    drawerState: DrawerState,
    drawerOpen: MutableState<Boolean>,
    pending: MutableState<String?>,
    onRefresh: () -> Unit,
    onLogout: () -> Unit,
    onLanguage: (String) -> Unit
) {
    // onOpenDrawer animates the drawer through a coroutine, while onOpenDrawerFrom only sets
    // drawerOpen and clears pending without touching drawerState.
    com.obrevik.posv3.ui.PosTopBar(
        title = title,
        session = session,
        onMenu = onMenu,
        onOpenDrawer = { scope.launch { drawerState.open() } },
        onOpenDrawerFrom = {
            drawerOpen.value = true
            pending.value = null
        },
        onRefresh = onRefresh,
        onLogout = onLogout,
        onLanguage = onLanguage
    )
}

/** Referrals are allowed on every edition except "free". */
fun mayRefer(session: Session): Boolean {
    // The match is exact and case-sensitive, so any other edition string, including "Free", allows
    // referrals.
    return session.info.edition != "free"
}

/** Landing module id: "home" if present, else "sales", else the first module; null when there are none. */
fun landingOf(modules: List<AppModule>): String? {
    // For ids [sales, home] this gives "home", for [reports, sales] it gives "sales", for
    // [reports] it gives "reports", and for an empty list it gives null.
    return modules.firstOrNull { it.id == "home" }?.id
        ?: modules.firstOrNull { it.id == "sales" }?.id
        ?: modules.firstOrNull()?.id
}
