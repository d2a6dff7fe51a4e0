package com.obrevik.posv3.ui

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.SignInPerson

// The People composable lays out the people list under a labelled header inside a surface.
@Composable
private fun People(
    people: List<SignInPerson>,
    chosen: Long?,
    other: Boolean,
    onPick: (Long) -> Unit,
    onOther: () -> Unit,
) {
    val b = localBrand.current
    Column(Modifier.fillMaxWidth()) {
        Text(
            Words.t("signin_people"),
            style = MaterialTheme.typography.labelLarge,
            color = b.muted,
            modifier = Modifier.padding(start = 12.dp, bottom = 6.dp),
        )
        Surface(
            shape = MaterialTheme.shapes.large,
            color = MaterialTheme.colorScheme.surfaceContainerLow,
        ) {
            Column(Modifier.padding(vertical = 4.dp)) {
                // With an empty list only the other-user row is shown.
                people.forEach { p ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth()
                            .heightIn(min = 54.dp)
                            .combinedClickable(onClick = { onPick(p.id) })
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                    ) {
                        // Selection is driven by the caller: a null chosen leaves every person
                        // unselected. Row and radio both call onPick, so a tap anywhere on the row
                        // selects that person.
                        RadioButton(selected = chosen == p.id, onClick = { onPick(p.id) })
                        Spacer(Modifier.width(4.dp))
                        // The weight lets the name take the spare width, which pushes the lock
                        // icon to the row's end.
                        Text(p.name, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                        // The lock appears only for people with a PIN. Its null contentDescription
                        // makes screen readers skip it.
                        if (p.hasPin)
                            Icon(Icons.Rounded.Lock, contentDescription = null,
                                modifier = Modifier.size(18.dp), tint = b.muted)
                    }
                }
                // «Other user» row.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth()
                        .heightIn(min = 54.dp)
                        .combinedClickable(onClick = onOther)
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                ) {
                    // The other flag is passed in separately from chosen; this composable keeps no
                    // selection state of its own.
                    RadioButton(selected = other, onClick = onOther)
                    Spacer(Modifier.width(4.dp))
                    Icon(Icons.Rounded.PersonAdd, contentDescription = null, tint = b.muted)
                    Spacer(Modifier.width(10.dp))
                    Text(Words.t("signin_other"), Modifier.weight(1f),
                        style = MaterialTheme.typography.titleSmall, color = b.muted)
                }
            }
        }
    }
}
