/*
 * Holds two fixed row contents for a back button that leads to the office module, each an 18 dp
 * back arrow, an 8 dp gap and the module_office text. The arrow is auto-mirrored, so it flips in
 * right-to-left layouts, and its contentDescription is null, so only the text is read out.
 */
package com.obrevik.posv3.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words

/**
 * A top-level value, so one lambda instance is reused on every recomposition; the RowScope
 * receiver fits slots that lay content in a row, such as Material 3 button content.
 */
internal val backToOfficeContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(
        text = Words.line("module_office"),
    )
}

/**
 * Same layout and text as backToOfficeContent, so an edit to one does not carry over to the other.
 */
internal val backToOfficeAltContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(
        text = Words.line("module_office"),
    )
}
