/*
 * Holds one tab's editable rows and errors as Compose snapshot state, so the UI recomposes when
 * they change. draw replaces everything from value maps paired by index with ids, then spreads the
 * tab errors over the rows. addAfter and remove edit the list after that, and count and serial
 * number rows across these calls.
 */
package com.obrevik.posv3.ui.taxes

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.obrevik.pos.core.TabError
import com.obrevik.posv3.ui.common.ModuleWords

/** Mutable state for one row tab: its rows, errors and load/submit flags. */
class RowTabState(val pane: String, val labelKey: String, val fields: List<RowField>) {
    val rows: SnapshotStateList<TaxRowState> = mutableStateListOf<TaxRowState>()
    var loaded by mutableStateOf(false)
        private set
    var errors by mutableStateOf<List<TabError>>(emptyList())
        private set
    var submitting by mutableStateOf(false)

    /**
     * draw resets this to the row count and addAfter raises it, so a tab with 5 rows numbers its
     * next added row 6.
     */
    private var count = 0
    private var serial = 0L

    /** Replaces the rows with [drawn] and spreads [errors] over them by row index. */
    fun draw(drawn: List<Map<String, String>>, ids: List<String>, errors: List<TabError>) {
        loaded = true
        rows.clear()
        drawn.forEachIndexed { index, values ->
            rows.add(TaxRowState(ids[index], index + 1, values, values["tax_type"], serial++))
        }
        count = rows.size
        this.errors = errors
        rows.forEachIndexed { index, row ->
            val mine = errors.filter { it.row == index.toLong() }
            row.marked = mine.isNotEmpty()
            val perField = mutableMapOf<String, String>()
            val extra = mutableListOf<String>()
            for (e in mine) {
                val said = ModuleWords.catalogue(e.key, e.args)
                // The first message for a field wins, and errors naming no known field become row
                // messages.
                if (fields.any { it.name == e.field }) perField.putIfAbsent(e.field, said) else extra.add(said)
            }
            row.fieldErrors = perField
            row.rowErrors = extra.distinct()
        }
    }

    /** Adds a row after [row], carrying its tax type forward. */
    fun addAfter(row: TaxRowState) {
        val at = rows.indexOf(row) + 1
        val values = row.drawnType?.let { mapOf("tax_type" to it) } ?: emptyMap()
        rows.add(at, TaxRowState("-1", ++count, values, row.drawnType, serial++))
    }

    fun remove(row: TaxRowState) {
        // The last remaining row cannot be removed.
        if (rows.size > 1) rows.remove(row)
    }

    val said: List<String>
        get() = errors.map { ModuleWords.catalogue(it.key, it.args) }.distinct()
}
