package com.obrevik.posv3.ui.register

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.pulse
import com.obrevik.posv3.ui.common.FilledTonalButton

/**
 * Post-sale panel with the save status, the change due, and the new-sale and print actions.
 */
@Composable
private fun Summary(
    model: RegisterModel,
    shown: ReceiptShown,
    receipt: ReceiptModel,
    modifier: Modifier,
    print: () -> Unit,
) {
    val brand = LocalBrand.current
    val colorScheme = MaterialTheme.colorScheme
    val receiptProblem = model.receiptProblem
    // Remembered so the scale keeps its value across recompositions and each pulse starts from the
    // resting size of 1.
    val scale = remember { Animatable(1f) }
    // Pulse the change amount each time a fresh receipt is shown (not on reprints).
    LaunchedEffect(shown) {
        // The effect is keyed only on shown, so a change to receipt alone does not start another
        // pulse.
        if (!receipt.reprint) {
            scale.pulse()
        }
    }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // A receipt problem replaces the saved message; both are never shown together.
        if (receiptProblem != null) {
            val problem = RegisterProblems.of(receiptProblem).problem
            MessageBar(Severity.ERROR, problem.text, problem.fix)
        } else {
            MessageBar(if (receipt.reprint) Severity.INFO else Severity.SUCCESS, receipt.saved, "")
        }
        // The change card appears only when there is change text and the receipt is not a reprint.
        if (receipt.changeText.isNotEmpty() && !receipt.reprint) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .graphicsLayer {
                        // Reading the value inside the graphicsLayer block applies the animation
                        // at draw time, so the pulse does not recompose the card.
                        scaleX = scale.value
                        scaleY = scale.value
                    },
                shape = MaterialTheme.shapes.large,
                color = colorScheme.surfaceContainerLow,
            ) {
                Column(Modifier.padding(horizontal = 20.dp, vertical = 16.dp)) {
                    Text(
                        Words.t("change"),
                        color = colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        receipt.changeText,
                        modifier = Modifier.semantics {
                            // The label and amount are announced together, so screen readers say
                            // which number this is.
                            contentDescription = Words.t("change") + " " + receipt.changeText
                        },
                        color = brand.ink,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.displaySmall,
                    )
                }
            }
        }
        if (!receipt.reprint) {
            Text(
                Words.t("receipt_next"),
                color = brand.ink,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            MainButton(Icons.Filled.Add, Words.t("new_sale"), model::newSale)
            FilledTonalButton(
                onClick = print,
                modifier = Modifier.heightIn(min = 56.dp),
                contentPadding = PaddingValues(start = 20.dp, end = 24.dp),
            ) {
                Text(Words.t("print"), fontWeight = FontWeight.SemiBold)
            }
        }
        // Discard is offered only for a fresh quote or work order.
        if (shown.fresh && receipt.layout in setOf("quote", "work_order")) {
            QuietButton(
                Icons.Outlined.Delete,
                Words.t("discard"),
                model::askDiscard,
                color = colorScheme.error,
            )
        }
        Text(
            Words.t("print_android"),
            color = colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
