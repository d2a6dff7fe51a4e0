package com.obrevik.posv3.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.SignInPerson
import com.obrevik.posv3.ui.common.FilledIconButton
import com.obrevik.posv3.ui.common.TextButton

// The middle of the sign-in screen: the avatar, the title, the username and password
// fields, the buttons and the problem notice.
@Composable
private fun Middle(
    person: SignInPerson?,
    other: Boolean,
    username: String, onUsername: (String) -> Unit,
    password: String, onPassword: (String) -> Unit,
    working: Boolean,
    problem: Problem?,
    onGo: () -> Unit,
    onForgot: (() -> Unit)?,
    forever: Boolean,
    onBack: () -> Unit,
) {
    val brand = localBrand.current
    // The requester is remembered so the same one is shared across recompositions by the username
    // field's Next action, the password field and the focus effect.
    val passwordFocus = remember { FocusRequester() }

    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // When signing in as another user, the avatar gets no name, so the remembered person's
        // identity is not shown.
        Avatar(if (other) null else person?.name, 112)
        Spacer(Modifier.height(16.dp))

        Text(
            text = if (other) Words.t("signin_other_user") else person?.name ?: Words.t("signin_nobody"),
            color = brand.ink,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
        )

        if (other) {
            Spacer(Modifier.height(6.dp))
            Text(
                text = Words.t("signin_other_lead"),
                color = brand.muted,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        } else if (person != null && !forever) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = if (person.usable) Words.t("signin_until", day(person.until))
                       else Words.t("signin_ended", day(person.until)),
                color = if (person.usable) brand.muted else brand.danger,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        Spacer(Modifier.height(20.dp))

        // The username field appears only when signing in as another user.
        if (other) {
            OutlinedTextField(
                value = username,
                onValueChange = onUsername,
                modifier = Modifier.fillMaxWidth().testTag("SignInUsername"),
                enabled = !working,
                label = { Text(Words.t("signin_username")) },
                leadingIcon = { Icon(Icons.Filled.Person, contentDescription = null) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { passwordFocus.requestFocus() }),
                singleLine = true,
            )
            Spacer(Modifier.height(10.dp))
        }

        // The password row shows for a known person or another user. With neither, the screen
        // offers no fields, only the title and any forgot or problem notice.
        if (person != null || other) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = password,
                    onValueChange = onPassword,
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(passwordFocus)
                        .testTag("SignInPassword"),
                    enabled = !working,
                    label = { Text(Words.t("signin_password")) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Go),
                    keyboardActions = KeyboardActions(onGo = { onGo() }),
                    singleLine = true,
                )
                Spacer(Modifier.width(8.dp))
                FilledIconButton(
                    onClick = onGo,
                    enabled = !working,
                    modifier = Modifier.size(52.dp).testTag("SignInGo"),
                ) {
                    // The spinner replaces the arrow while working. The button and fields are
                    // disabled meanwhile, so a second sign-in cannot be started.
                    if (working) {
                        CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
                    } else {
                        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = Words.t("signin_button"))
                    }
                }
            }
        }

        if (onForgot != null) {
            Spacer(Modifier.height(4.dp))
            TextButton(
                onClick = onForgot,
                enabled = !working,
                modifier = Modifier.testTag("SignInForgot"),
            ) { Text(Words.t("signin_forgot")) }
        }

        if (problem != null) {
            Spacer(Modifier.height(12.dp))
            // The problem and how to fix it.
            Text(
                problem.text, color = brand.danger, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center, modifier = Modifier.testTag("SignInProblem"),
            )
            Text(problem.fix, color = brand.muted, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
        }

        if (other) {
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = onBack, enabled = !working) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                // An empty name is passed when there is no remembered person.
                Text(Words.t("signin_back_to", person?.name ?: ""))
            }
        }

        // Move focus to the password field unless the app is still starting.
        val starting = localStarting.current
        // Keyed on person?.id rather than the whole person, so a new person object with the same
        // id does not steal focus again. The effect re-runs when switching to another user, when
        // the person changes, or once starting turns false.
        LaunchedEffect(other, person?.id, starting) {
            // This mirrors the condition that composes the password field, the only node carrying
            // passwordFocus.
            if (!starting && (person != null || other)) {
                // requestFocus throws IllegalStateException when no field is attached to the
                // requester yet. The error is swallowed, so the screen opens without focus instead
                // of crashing.
                try {
                    passwordFocus.requestFocus()
                } catch (e: IllegalStateException) {
                }
            }
        }
    }
}
