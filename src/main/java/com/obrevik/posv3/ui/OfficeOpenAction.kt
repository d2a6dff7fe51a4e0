/*
 * Returns a click handler that passes the page's id to onOpen.
 */
package com.obrevik.posv3.ui

fun officeOpenAction(onOpen: (String) -> Unit, page: OfficeOwnPage): () -> Unit = {
    onOpen(page.id)
}
