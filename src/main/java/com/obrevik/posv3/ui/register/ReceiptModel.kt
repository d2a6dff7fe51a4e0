/*
 * Turns a sale document plus shop, cashier and buyer details into the plain strings and row lists
 * printed on a receipt, invoice, quote or work order. The companion's from walks the document
 * once: it builds item rows, orders the payment lines, picks the document numbers and a title,
 * then fills every field. Money fields are left blank when the document does not print prices.
 * titleOf maps a layout name to a translated heading and also feeds the saved message, while
 * capital and isZero are small text helpers for item names and discount amounts.
 */
package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.DiscountKind
import com.obrevik.pos.core.SaleDocument
import com.obrevik.pos.core.ShopInfo
import com.obrevik.pos.core.SpecialBuyer
import com.obrevik.posv3.Words

/**
 * Everything printed on a receipt or other sale document, built from a [SaleDocument] by [from].
 */
data class ReceiptModel(
		val company: String,
		val address: String,
		val phone: String,
		val title: String,
		val time: String,
		val customer: String,
		val buyerId: String,
		val cashier: String,
		val number: String,
		val documentNumbers: String,
		val rows: List<ReceiptRow>,
		val specialNote: String,
		val vatExempt: String,
		val taxes: List<ReceiptAmount>,
		val totalLabel: String,
		val itemsText: String,
		val totalText: String,
		val payments: List<ReceiptAmount>,
		val changeLabel: String,
		val changeText: String,
		val returnPolicy: String,
		val printPrices: Boolean,
		val saved: String,
		val layout: String,
		val reprint: Boolean,
		val notOfficial: List<String> = emptyList(),
) {
	companion object {
		// Notice lines printed on documents that are not official receipts.
		val NOT_OFFICIAL = listOf("THIS IS NOT AN OFFICIAL RECEIPT / INVOICE", "THIS DOCUMENT IS NOT VALID FOR CLAIM OF INPUT TAX", "Powered by Radiance POS")

		/**
		 * A null now leaves the time blank, and notOfficial set to true attaches the NOT_OFFICIAL
		 * notice lines. When printPrices is false, the total, change, taxes and payments all come
		 * out empty.
		 */
		fun from(document: SaleDocument, shop: ShopInfo, customerName: String?, cashier: String, buyer: SpecialBuyer?, now: String?, notOfficial: Boolean = false): ReceiptModel {
			val printPrices = document.printPrices
			val special = document.special
			val rows = ArrayList<ReceiptRow>()
			// Only lines whose printOption is 0 get rows. Each one yields a wide name row and a
			// price row, then optional note rows for its description, serial number and discount,
			// in that order.
			for (line in document.lines.filter { it.printOption == 0L }) {
				var name = ""
				val applied = special != null && line.special?.covered == true
				// Special-transaction sale: tag each covered item line with the scheme code.
				if (special != null && applied) name = " [${special.code}]"
				// The tag is appended after capitalisation, so a covered line named "mug" with
				// code X prints as "Mug [X]".
				rows += ReceiptRow(capital(line.name) + name, wide = true)
				// Price, quantity and sub-total under the name; prices stay blank when not printed. The
				// sub-total is before the discount when a discount row follows with the discounted total.
				rows += ReceiptRow(
						price = if (printPrices) line.priceText else "",
						quantity = line.quantityText,
						amount = if (!printPrices) "" else if (isZero(line.discount)) line.discountedTotalText else line.totalText,
				)
				if (line.allowAltDescription && line.description.isNotEmpty()) rows += ReceiptRow(left = line.description, note = true)
				if (line.isSerialized && line.serialNumber.isNotEmpty()) rows += ReceiptRow(left = line.serialNumber, note = true)
				// The discount row carries the discounted total, which is why the price row above
				// shows the pre-discount total in this case.
				if (printPrices && !isZero(line.discount)) {
					// Lines outside a special sale's coverage drop the discount code.
					val code = if (special == null || applied) document.discountCode else ""
					// A fixed discount prints its money amount. Any other kind prints the code,
					// and trim drops the leading space when the code is blank, leaving just the
					// translated word.
					val extra = if (line.discountKind == DiscountKind.FIXED) "${MoneyText.of(line.discount, shop)} ${Words.t("discount")}" else "$code ${Words.t("discount")}".trim()
					rows += ReceiptRow(extra, amount = line.discountedTotalText, note = true)
				}
			}

			// Withholding Tax lines come first, then the other tenders.
			val payments = mutableListOf<ReceiptAmount>()
			// Descending order on a Boolean puts true first. The sort is stable, so the remaining
			// tenders keep their original order.
			for (payment in document.payments.sortedByDescending { it.paymentType == "Withholding Tax" }) {
				val space = payment.text.lastIndexOf(' ')
				// The amount is the last space-separated token of the text, so "Cash 150.00" gives
				// "150.00". Text with no space is used whole.
				val amount = if (space >= 0) payment.text.substring(space + 1) else payment.text
				// Only the part before the first colon names the tender, so "Gift Card:1234"
				// prints as "Gift Card". A type with no colon is used whole.
				val label = if (payment.paymentType == "Withholding Tax") "Less: Withholding Tax" else Words.t("receipt_payment", payment.paymentType.substringBefore(':'))
				payments += ReceiptAmount(label, amount)
			}
			// Balance left on a gift card, shown only when a gift card was used.
			val giftLeft = document.giftcardLeft
			if (giftLeft != null && document.payments.any { it.paymentType.startsWith("Gift Card") })
				payments += ReceiptAmount(Words.t("receipt_giftcard_left"), MoneyText.of(giftLeft, shop))

			val numbers = buildList {
				// A receipt lists only the invoice number, while the other layouts may also list
				// the quote and work order numbers. These are joined one per line into
				// documentNumbers.
				if (!document.invoiceNumber.isNullOrEmpty()) add(Words.t("invoice_number_is", document.invoiceNumber))
				if (document.layout != "receipt" && !document.quoteNumber.isNullOrEmpty()) add(Words.t("quote_number_is", document.quoteNumber))
				if (document.layout != "receipt" && !document.workOrderNumber.isNullOrEmpty()) add(Words.t("work_order_number_is", document.workOrderNumber))
			}
			// The sale label wins, then the quote number, then the work order number, and
			// otherwise the number is blank.
			val number = document.saleLabel ?: document.quoteNumber ?: document.workOrderNumber ?: ""

			val customer = document.customer
			// The customer line appears only when the document has a customer, using the given
			// name or else "#" plus the customer id. The buyer id needs a buyer, a discount code
			// and an id number, all non-empty.
			return ReceiptModel(
					company = shop.name,
					address = shop.address,
					phone = shop.phone,
					title = titleOf(document.layout),
					time = now?.let { PhpTime.php(it, shop.dateFormat, shop.timeFormat) } ?: "",
					customer = customer?.let { Words.t("receipt_customer", customerName?.takeIf { it.isNotEmpty() } ?: "#${it.customerId}") }
							?: "",
					buyerId = if (buyer != null && document.discountCode.isNotEmpty() && buyer.idNumber.isNotEmpty()) "${buyer.idLabel}: ${buyer.idNumber}" else "",
					cashier = if (cashier.isNotEmpty()) Words.t("receipt_cashier", cashier) else "",
					number = number,
					documentNumbers = numbers.joinToString("\n"),
					rows = rows,
					// Note when the special sale does not cover every line.
					specialNote = if (special != null && special.covered < special.lines && printPrices) Words.t("receipt_special_note", special.code) else "",
					vatExempt = if (printPrices && document.vatExempt) Words.t("vat_exempt") else "",
					taxes = if (printPrices) document.taxes.map { ReceiptAmount(it.text) } else emptyList(),
					totalLabel = Words.t("receipt_total"),
					itemsText = Words.t("receipt_items", document.lines.size),
					totalText = if (printPrices) document.totals.totalText else "",
					payments = if (printPrices) payments else emptyList(),
					changeLabel = Words.t("receipt_change"),
					changeText = if (printPrices) document.totals.changeText else "",
					returnPolicy = shop.returnPolicy,
					printPrices = printPrices,
					saved = if (document.reprint) Words.t("reprint_saved", titleOf(document.layout), number) else Words.t(if (document.layout == "receipt") "saved_sale" else "saved_document", titleOf(document.layout), number),
					layout = document.layout,
					reprint = document.reprint,
					notOfficial = if (notOfficial) NOT_OFFICIAL else emptyList(),
			)
		}

		/**
		 * Any layout not listed here, including "receipt", gets the receipt title.
		 */
		fun titleOf(layout: String): String = when (layout) {
			"tax_invoice" -> Words.t("title_tax_invoice")
			"invoice" -> Words.t("mode_invoice")
			"quote" -> Words.t("mode_quote")
			"work_order" -> Words.t("mode_work_order")
			else -> Words.t("title_receipt")
		}

		/**
		 * Only the first character is upper-cased and the rest is kept as is, so "coffee MUG"
		 * becomes "Coffee MUG".
		 */
		private fun capital(name: String): String = if (name.isEmpty()) name else name[0].uppercaseChar() + name.substring(1)
		/**
		 * Comparing by signum counts "0.00" and "0" as zero whatever their scale. Blank or
		 * non-numeric text parses to null and so gives false.
		 */
		private fun isZero(amount: String): Boolean = amount.trim().toBigDecimalOrNull()?.signum() == 0
	}
}
