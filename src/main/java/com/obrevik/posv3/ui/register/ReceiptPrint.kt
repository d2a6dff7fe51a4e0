package com.obrevik.posv3.ui.register

import android.content.Context
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import com.obrevik.pos.core.Receipt
import com.obrevik.pos.core.ShopInfo
import java.io.FileOutputStream
import kotlin.math.max

/**
 * Renders a receipt onto real pages and prints it through Android's print
 * manager (`PrintDocumentAdapter`), by drawing a PDF with [ReceiptDrawing].
 * Receipts longer than one page are laid out page by page: [Adapter] cuts each
 * page at a line boundary, so no line straddles two pages.
 */
object ReceiptPrint {

    const val PAPER = 392f

    /** Sends the receipt to the system print manager; does nothing when it is unavailable. */
    fun print(context: Context, paper: Receipt?, receipt: ReceiptModel, info: ShopInfo) {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as? PrintManager ?: return
        // The trim drops the separating space when either part is blank.
        val name = "${info.name} ${receipt.number}".trim()
        // The engine receipt is only handed on when it carries no document of its own.
        val printed = if (paper == null || paper.document != null) null else paper
        printManager.print(
            name,
            Adapter(name, printed, receipt),
            PrintAttributes.Builder().setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME).build()
        )
    }

    /**
     * Draws [receipt] into the job's pages, paging through it until every line
     * has been written — a long receipt is never cut off.
     */
    private class Adapter(
        private val name: String,
        private val paper: Receipt?,
        private val receipt: ReceiptModel
    ) : PrintDocumentAdapter() {

        private var attributes: PrintAttributes? = null

        override fun onLayout(
            old: PrintAttributes?, attributes: PrintAttributes, cancel: CancellationSignal,
            callback: LayoutResultCallback, extras: Bundle?
        ) {
            if (cancel.isCanceled) { callback.onLayoutCancelled(); return }
            // These are kept for onWrite. Before any layout, onWrite falls back to A4 with no
            // margins.
            this.attributes = attributes
            val document = PrintDocumentInfo.Builder("$name.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build()
            // Reporting whether the attributes changed lets the framework decide if the pages must
            // be written again.
            callback.onLayoutFinished(document, attributes != old)
        }

        override fun onWrite(
            pages: Array<out PageRange>, destination: ParcelFileDescriptor, cancel: CancellationSignal,
            callback: WriteResultCallback
        ) {
            val media = attributes?.mediaSize ?: PrintAttributes.MediaSize.ISO_A4
            val margins = attributes?.minMargins ?: PrintAttributes.Margins.NO_MARGINS
            // Page size is converted from mils to PDF points, since 1000 mils make one inch and 72
            // points. For example, A4's 8270 mils becomes 595 points, with integer division
            // dropping the fraction.
            val pageWidth = media.widthMils * 72 / 1000
            val pageHeight = media.heightMils * 72 / 1000
            val marginLeft = margins.leftMils * 72f / 1000f
            val marginTop = margins.topMils * 72f / 1000f
            val marginRight = margins.rightMils * 72f / 1000f
            val marginBottom = margins.bottomMils * 72f / 1000f
            val maxWidth = pageWidth - marginLeft - marginRight
            val pageContentHeight = pageHeight - marginTop - marginBottom
            // Cap the receipt's width at 300 points; on wider paper it is centred
            // within the printable area.
            val receiptWidth = minOf(maxWidth, 300f)

            val drawing = ReceiptDrawing.of(paper, receipt, receiptWidth)
            val document = PdfDocument()
            try {
                var top = 0f
                var pageNumber = 0
                // The loop runs at least once, so an empty receipt still produces one blank page.
                while (top < drawing.height || pageNumber == 0) {
                    // Returning here still reaches finally, so the document is closed on cancel
                    // too.
                    if (cancel.isCanceled) { callback.onWriteCancelled(); return }
                    val pageBottom = top + pageContentHeight
                    // Cut a page at the nearest line boundary that fits, so no line is
                    // split across two pages; when no boundary fits, the page is cut
                    // at its bottom.
                    var bottom = drawing.cutBefore(pageBottom)
                    // The top + 1 floor guarantees the loop advances even when the drawing has no
                    // height. Otherwise the last page ends at the drawing's end rather than at the
                    // full page height.
                    if (bottom <= top) bottom = minOf(pageBottom, max(drawing.height, top + 1f))

                    val info = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create()
                    val page = document.startPage(info)
                    // Centre the receipt horizontally within the printable area.
                    val originX = marginLeft + (maxWidth - receiptWidth) / 2f
                    // Shifting up by top brings this page's slice of the drawing to the top
                    // margin.
                    page.canvas.translate(originX, marginTop - top)
                    // The clip is in drawing coordinates, so lines outside this slice never show
                    // on this page.
                    page.canvas.clipRect(0f, top, receiptWidth, bottom)
                    drawing.draw(page.canvas)
                    document.finishPage(page)

                    top = bottom
                    pageNumber++
                }
                FileOutputStream(destination.fileDescriptor).use { document.writeTo(it) }
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            } catch (error: Exception) {
                callback.onWriteFailed(error.message)
            } finally {
                document.close()
            }
        }
    }
}
