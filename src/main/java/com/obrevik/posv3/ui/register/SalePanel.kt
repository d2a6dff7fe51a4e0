package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words

/**
 * These slots are top-level vals, so each is one instance for the whole process and callers pass
 * the same lambda on every recomposition. Words is read when the slot composes, not when the val
 * is set.
 */
private val customerPickIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Person, contentDescription = Words.t("customer_pick"))
}

private val newCustomerIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.PersonAdd, contentDescription = Words.line("sales_new_customer"))
}

private val smallPersonBox: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        // A null description leaves this icon unannounced by accessibility services.
        Icon(Icons.Filled.Person, contentDescription = null, modifier = Modifier.size(22.dp))
    }
}

private val buyerChildBirthText: @Composable () -> Unit = {
    Text(Words.t("buyer_child_birth"))
}

private val buyerChildBirthIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.CalendarMonth, contentDescription = Words.t("buyer_child_birth"))
}

/**
 * RowScope receiver lets this slot serve as Row-shaped content, such as a button body.
 */
private val pickDateButtonIcon: @Composable RowScope.() -> Unit = { IconWords(Icons.Filled.CalendarMonth, Words.t("pick_date")) }

private val cancelButtonIcon: @Composable RowScope.() -> Unit = { IconWords(Icons.Filled.Close, Words.t("cancel")) }

private val cancelSaleButtonIcon: @Composable RowScope.() -> Unit = { IconWords(Icons.Filled.Close, Words.t("cancel_sale")) }

private val commentsLabel: @Composable () -> Unit = { Text(Words.t("comments")) }

private val invoiceNumberLabel: @Composable () -> Unit = { Text(Words.t("invoice_number")) }
