package com.obrevik.posv3.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

// Scrollable column of navigation-rail items, one per app module. An item is shown
// as selected only while the menu is closed and no module is pending; clicking it
// selects the module, closes the menu and clears the pending module.
@Composable
private fun ColumnScope.ModuleRailItems(
    modules: List<AppModule>,
    selectedId: MutableState<String>,
    menuOpen: MutableState<Boolean>,
    pendingId: MutableState<String?>,
) {
    // Weight bounds the scroll area to the parent column's leftover height, so a long module list
    // scrolls inside the rail instead of pushing later siblings off screen.
    Column(
        modifier = Modifier
            .weight(1f)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        modules.forEach { module ->
            NavigationRailItem(
                selected = !menuOpen.value && (pendingId.value == null) && (module.id == selectedId.value),
                onClick = remember(selectedId, module, menuOpen, pendingId) {
                    {
                        selectedId.value = module.id
                        // Clearing both is what lets the clicked item show as selected, since
                        // selection also needs a closed menu and no pending module.
                        menuOpen.value = false
                        pendingId.value = null
                    }
                },
                icon = { Icon(AppModules.iconOf(module.id), contentDescription = null) },
                label = { Text(module.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            )
        }
    }
}
