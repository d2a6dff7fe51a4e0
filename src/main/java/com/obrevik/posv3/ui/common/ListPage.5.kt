package com.obrevik.posv3.ui.common

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FilterAltOff
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.Brand

// Animated body of the list page. The state is 0 while loading, 1 when the list is
// empty, 2 when nothing matches the filter, anything else shows the answer.
@Composable
private fun <T> Body(
    state: Int,
    answer: ListAnswer<T>?,
    texts: ListTexts,
    brand: Brand,
    button: NewButton?,
    onShowEverything: () -> Unit,
    answerContent: @Composable (ListAnswer<T>) -> Unit,
) {
    // The branches switch on which, the state each content was built for, not on state. This way
    // the outgoing layout keeps drawing its own branch while it animates out. Any state above 2
    // with a null answer draws nothing.
    AnimatedContent(targetState = state) { which ->
        when (which) {

            0 -> Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(Modifier.size(32.dp))
                Spacer(Modifier.height(10.dp))
                Text(texts.loading, color = brand.muted,
                    style = MaterialTheme.typography.bodySmall)
            }

            1, 2 -> {
                // States 1 and 2 share one layout and differ only in icon, text and action.
                val filtered = which == 2
                // With a filter active the icon is always SearchOff. Otherwise it falls back from
                // the text's own empty icon to the button's icon, then to Add.
                val i = if (filtered) Icons.Filled.SearchOff
                        else texts.emptyIcon ?: button?.icon ?: Icons.Filled.Add
                Column(
                    Modifier.fillMaxSize().padding(24.dp).testTag("ListEmpty"),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally)
                {
                    // The icon has no content description because the text below carries the
                    // message.
                    Icon(i, null, Modifier.size(40.dp), tint = brand.muted)
                    Spacer(Modifier.height(12.dp))
                    Text(
                        if (filtered) texts.nothingMatches else texts.empty,
                        color = brand.ink,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.testTag("ListEmptyText")
                    )
                    Spacer(Modifier.height(12.dp))
                    // A filtered empty list offers a reset that calls onShowEverything instead of
                    // the new-item button. An unfiltered empty list with no button shows text
                    // only.
                    if (filtered) {
                        FilledTonalButton(onClick = onShowEverything,
                            modifier = Modifier.testTag("ShowEverything")) {
                            ButtonWords(Icons.Filled.FilterAltOff, texts.showEverything) }
                    } else button?.let {
                        FilledTonalButton(onClick = button.onClick,
                            modifier = Modifier.testTag("Empty${button.tag}"))
                        { ButtonWords(button.icon, button.name) }
                    }

                }
            }

            else -> answer?.let { answerContent(it) }
        }
    }
}
