package com.obrevik.posv3.ui.common

import com.obrevik.pos.core.Toast

/** A transient on-page message. Uses [serial] as a key so a repeated toast shows as a new one. */
data class PageToast(
    val text: String,
    val success: Boolean,
    val serial: Long = System.nanoTime()
) {
    companion object {
        /**
         * Leaves serial at its default, so each converted toast gets a fresh nanoTime key.
         */
        fun of(toast: Toast): PageToast = PageToast(
            text = ModuleWords.said(toast.parts),
            success = toast.success
        )
    }
}
