package com.obrevik.posv3.ui.items

import androidx.compose.runtime.Composable
import com.obrevik.pos.core.ItemListRow

// itemCard slot; delegates to [ItemCard].
internal val itemCardLambda: @Composable (ItemListRow) -> Unit = {
    ItemCard(it)
}

// vatChip slot; only renders the chip when [ItemListRow.vatSuggest] is true.
internal val vatChipLambda: @Composable (ItemListRow) -> Unit = { row ->
    if (row.vatSuggest) {
        // Appending the item id gives each row's chip its own tag: an itemId of 42 yields
        // "VatChip42".
        VatChip(tag = "VatChip" + row.itemId)
    }
}
