/*
 * Draws a yes/no confirmation dialog from one shared Asking holder: a caller keeps it with
 * rememberAsking and stores a question in it, and ConfirmDialog shows that question until an
 * answer clears it. Yes clears the question before running onYes, so onYes may set a new question
 * without it being wiped.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign

import com.obrevik.posv3.Words

/**
 * Keeps one Asking across recompositions, so a stored question survives redraws until it is
 * answered.
 */
@Composable
fun rememberAsking(): Asking = remember { Asking() }

/** Shows the pending [Asking.question], if any; both answers close it. */
@Composable
fun ConfirmDialog(asking: Asking, no: String = Words.t("cancel")) {
    // With no pending question nothing is drawn; the local copy stays usable in the click handlers
    // after the field is cleared.
    val question = asking.question ?: return
    val c = MaterialTheme.colorScheme
    AlertDialog(
        onDismissRequest = { asking.question = null },
        confirmButton = {
            Button(
                onClick = {
                    asking.question = null
                    question.onYes()
                },
                modifier = Modifier.testTag("ConfirmYes"),
                colors = if (question.danger) {
                    // Danger questions use the theme's error colour pair for the yes button;
                    // others keep the default button colours.
                    ButtonDefaults.buttonColors(containerColor = c.error, contentColor = c.onError)
                } else {
                    ButtonDefaults.buttonColors()
                },
            ) { ButtonWords(question.yesIcon, question.yes) }
        },
        dismissButton = {
            TextButton(
                onClick = { asking.question = null },
                modifier = Modifier.testTag("ConfirmNo"),
            ) { ButtonWords(Icons.Filled.Close, no) }
        },
        icon = {
            Icon(
                question.yesIcon,
                contentDescription = null,
                tint = if (question.danger) c.error else c.secondary,
            )
        },
        title = { Text(question.title, textAlign = TextAlign.Center) },
        text = { Text(question.message) },
    )
}
