package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.Receipt
import com.obrevik.pos.core.ReceiptBlock
import com.obrevik.pos.core.ReceiptCell
import com.obrevik.pos.core.ReceiptTable

/**
 * The receipt's paper pieces: the core's flat block stream split into
 * discrete segments, with each run of rows of one table grouped into a
 * single Table piece.
 */
sealed class PaperPiece {
    /**
     * spaceBelow travels with the cell so the gap under each line survives the split.
     */
    data class Text(val cell: ReceiptCell, val spaceBelow: Long) : PaperPiece()
    data class Table(val table: ReceiptTable?, val rows: List<ReceiptBlock.Row>) : PaperPiece()
    data class Bars(val code: ReceiptBlock.Barcode) : PaperPiece()
    data class Void(val mark: ReceiptBlock.VoidMark) : PaperPiece()

    companion object {
        fun of(receipt: Receipt): List<PaperPiece> {
            val out = mutableListOf<PaperPiece>()
            val blocks = receipt.blocks
            var index = 0
            while (index < blocks.size) {
                val block = blocks[index]
                if (block is ReceiptBlock.Row) {
                    val rows = mutableListOf<ReceiptBlock.Row>()
                    while (index < blocks.size) {
                        val row = blocks[index] as? ReceiptBlock.Row ?: break
                        // A run ends at the first non-row block or at a row of another table, so
                        // rows of one table separated by any other block become two Table pieces.
                        if (row.table != block.table) break
                        rows.add(blocks[index] as ReceiptBlock.Row)
                        index++
                    }
                    // An out-of-range table index gives a null table, but the rows are still kept.
                    out.add(Table(receipt.tables.getOrNull(block.table.toInt()), rows))
                    // Skips the shared increment, because the inner loop has already moved past
                    // the run. The run always holds at least the starting row.
                    continue
                } else when (block) {
                    is ReceiptBlock.Line -> out.add(Text(block.cell, block.spaceBelow))
                    is ReceiptBlock.Barcode -> out.add(Bars(block))
                    is ReceiptBlock.VoidMark -> out.add(Void(block))
                    is ReceiptBlock.Logo -> {} // Logos do not become paper pieces.
                    is ReceiptBlock.Row -> {} // Runs above always consume their rows.
                }
                index++
            }
            return out
        }
    }
}
