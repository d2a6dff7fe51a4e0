/*
 * Supplies fixed composable pieces for a sign-in screen: button contents for pairing, starting
 * free use and password recovery, plus label and icon lambdas for username and password. The
 * RowScope ones go into row slots, and the ones without a receiver match label and icon slots.
 * None keep state; each only reads text from Words by key when composed.
 */
package com.obrevik.posv3.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ButtonWords

/**
 * Sizing and spacing of the link icon and the pair_start text are left to ButtonWords.
 */
internal val pairStartContent: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.Link, Words.t("pair_start"))
}

/**
 * Reads login_username each time it composes, so the label follows whatever Words returns.
 */
internal val usernameLabel: @Composable () -> Unit = {
    Text(
        text = Words.line("login_username"),
    )
}

/**
 * A null contentDescription makes accessibility services skip this icon.
 */
internal val personIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Person,
        contentDescription = null,
    )
}

internal val passwordLabel: @Composable () -> Unit = {
    Text(
        text = Words.line("login_password"),
    )
}

/**
 * Lays out its own 18 dp icon and 8 dp gap instead of calling ButtonWords, and centers the text,
 * which matters when a long recovery label wraps onto several lines.
 */
internal val forgotPasswordContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Key,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(
        text = Words.t("free_recovery_forgot"),
        textAlign = TextAlign.Center,
    )
}

/**
 * Built the same way as pairStartContent, with a storefront icon and the free_start text.
 */
internal val freeStartContent: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.Storefront, Words.t("free_start"))
}
