package com.obrevik.posv3.ui.receiving

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.TextButton

@Composable
private fun CancelDialog(onYes: () -> Unit, onNo: () -> Unit) {
    // Dismissing by back press or tapping outside runs onNo, so only the confirm button cancels.
    AlertDialog(
        onDismissRequest = onNo,
        confirmButton = {
            DangerTextButton(
                Icons.Filled.DeleteSweep,
                Words.t("recv_cancel_yes"),
                onYes,
                Modifier.testTag("recv-cancel-yes"),
            )
        },
        dismissButton = {
            TextButton(onClick = onNo, modifier = Modifier.testTag("recv-cancel-no")) {
                Text(Words.t("recv_cancel_no"))
            }
        },
        icon = { Icon(Icons.Filled.DeleteSweep, contentDescription = null) },
        title = { Text(Words.t("recv_cancel_title")) },
        text = { Text(Words.t("recv_cancel_body")) },
    )
}

/**
 * The id from System.nanoTime() keeps two toasts with the same message and error flag unequal, so
 * a repeated message still counts as a new value.
 */
private data class Toast(val message: String, val error: Boolean = false, val id: Long) {
    companion object {
        fun ok(message: String) = Toast(message = message, error = false, id = System.nanoTime())
        fun err(message: String) = Toast(message = message, error = true, id = System.nanoTime())
    }
}

private val KEYS = listOf("7", "8", "9", "C", "4", "5", "6", "←", "1", "2", "3", "⌫", ".", "0", "000", "Enter")
