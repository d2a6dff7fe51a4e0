/*
 * Describes a report column by key, WordPart title and three display flags.
 */
package com.obrevik.pos.core

data class ReportColumn(var key: String, var title: WordPart, var sortable: Boolean, var visible: Boolean, var numeric: Boolean) {
    companion object
}
