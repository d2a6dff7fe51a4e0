package com.obrevik.posv3.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.SignInPerson

/** One row per sign-in person plus an "Other user" entry. */
@Composable
private fun peopleContent(
    people: List<SignInPerson>,
    brand: Brand,
    otherSelected: Boolean,
    onOtherClick: () -> Unit,
    selectedId: Long?,
    onPersonClick: (Long) -> Unit,
) {
    Column {
        people.forEach { p ->
            val selected = !otherSelected && selectedId == p.id
            // Every person stays clickable and reports its id, including rows that are not usable;
            // those are only marked, not disabled.
            ListItem(
                headlineContent = {
                    Text(p.name, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
                },
                supportingContent = if (p.usable) null else ({
                    Text(Words.t("signin_row_ended"), color = brand.danger)
                }),
                leadingContent = { Avatar(p.name, size = 36) },
                modifier = Modifier.clickable { onPersonClick(p.id) },
                colors = ListItemDefaults.colors(
                    containerColor = if (selected) MaterialTheme.colorScheme.secondaryContainer
                    else Color.Transparent,
                ),
            )
        }
        HorizontalDivider(color = brand.line)
        // The other-user row is always shown, so the list still offers a choice when people is
        // empty.
        ListItem(
            headlineContent = {
                Text(Words.t("signin_other_user"),
                    fontWeight = if (otherSelected) FontWeight.SemiBold else FontWeight.Normal)
            },
            leadingContent = {
                Box(
                    Modifier.size(36.dp).background(MaterialTheme.colorScheme.surfaceContainer, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon has no content description because it is decorative; the headline
                    // text labels the row.
                    Icon(Icons.Filled.PersonAdd, null, Modifier.size(20.dp), tint = brand.soft)
                }
            },
            modifier = Modifier.clickable(onClick = onOtherClick).testTag("SignInOther"),
            colors = ListItemDefaults.colors(
                containerColor = if (otherSelected) MaterialTheme.colorScheme.secondaryContainer
                else Color.Transparent,
            ),
        )
    }
}
