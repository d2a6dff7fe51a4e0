package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand

@Composable
private fun CustomerDetails(model: RegisterModel, name: String, discountLabel: String, modifier: Modifier) {
    val customer = model.rules.customer
    val viewCustomer = model.view?.customer
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Detail(Words.t("customer"), name, strong = true)
        // Email, address and location rows are skipped when the value is null or empty, so only
        // filled fields take space.
        customer?.email?.takeIf { it.isNotEmpty() }?.let { Detail(Words.t("customer_email"), it) }
        customer?.address?.takeIf { it.isNotEmpty() }?.let { Detail(Words.t("customer_address"), it) }
        customer?.location?.takeIf { it.isNotEmpty() }?.let { Detail(Words.t("customer_location"), it) }
        // Discount and total rows always render, showing an empty value when no customer is set.
        Detail(discountLabel, customer?.discountText ?: "")
        // Rewards rows only show when the panel enables rewards and the viewed customer has rewards data.
        if (customer != null && customer.rewards && viewCustomer?.rewards != null) {
            // Package name or points can still be null here; those rows then show an empty value.
            Detail(Words.t("rewards_package"), viewCustomer.rewards?.packageName ?: "")
            Detail(Words.t("points_left"), viewCustomer.rewards?.points?.toString() ?: "")
        }
        Detail(Words.t("customer_total"), customer?.totalText ?: "")
    }
}

@Composable
private fun Detail(label: String, value: String, strong: Boolean = false) {
    val brand = LocalBrand.current
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // The label fills whatever width the value leaves, keeping values right-aligned.
        Text(label, modifier = Modifier.weight(1f), color = brand.soft, style = MaterialTheme.typography.bodyMedium)
        Text(value, color = brand.ink, fontWeight = if (strong) FontWeight.SemiBold else FontWeight.Normal, textAlign = TextAlign.End, style = MaterialTheme.typography.bodyMedium)
    }
}
