/*
 * Drives the register's jobs through `RegisterService` without the page, over the test shop's
 * session. Each change method returns a `Drawn`, whose `page` holds the sale's lines, totals,
 * taxes, payments and buyer as formatted strings and whose `screen` holds the mode, branch and
 * extras. Each test starts a fresh service and builds on the `Drawn` returned by the last call.
 * Refused input surfaces either as a thrown `PosException.Invalid` or as a
 * `CompleteResult.Refused` carrying an error key.
 */
package com.obrevik.posv3.register

import com.obrevik.pos.core.BuyerFields
import com.obrevik.pos.core.CompleteResult
import com.obrevik.pos.core.CustomerSaved
import com.obrevik.pos.core.DiscountKind
import com.obrevik.pos.core.PosException
import com.obrevik.pos.core.SaleMode
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.ui.customers.CustomersService
import com.obrevik.posv3.ui.register.Drawn
import com.obrevik.posv3.ui.register.RegisterService
import com.obrevik.posv3.ui.register.addTile
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The register's jobs through RegisterService, opened over the test shop's session as the page opens it. */
@RunWith(RobolectricTestRunner::class)
class RegisterServiceTest {
    /**
     * Runs `block` with a new `RegisterService` for the cashier as its receiver, blocking until it
     * finishes.
     */
    private fun register(block: suspend RegisterService.() -> Unit) = runBlocking {
        RegisterService.of(TestApp.session(CASHIER)).block()
    }

    /** Saves a line edit the way the page's row does. */
    private suspend fun RegisterService.edit(d: Drawn, qty: String, discount: String, kind: DiscountKind): Drawn {
        // Only the sale's first line is edited, which suits the single-item sales these tests
        // build.
        val line = d.page.lines[0]
        // The line's own price is passed back unchanged with the typed quantity, discount and
        // kind; `editLine` finds the line by its `line` id.
        return editLine(line.line, RegisterService.lineForm(line, d.screen.canChangePrice, line.price, qty, discount, kind, "", ""))
    }

    @Test
    fun editingALineMovesTotalsAndTaxesAndDeletingItEmptiesTheSale() = register {
        var d = addItem("4800010050015") // cooking oil 119.00, VAT included
        // 2 × 119.00 = 238.00, and 10% off gives 214.20.
        d = edit(d, "2", "10", DiscountKind.PERCENT)
        assert(d.page.totals.total == "214.20") { d.page.totals }
        // The tax is read from the VAT-included total, so it moves with the discount.
        assert(d.page.taxes[0].amount == "22.95") { d.page.taxes }
        // 238.00 − 228.00 = 10.00, that is 5.00 off for each of the two units.
        d = edit(d, "2", "5", DiscountKind.FIXED)
        assert(d.page.totals.total == "228.00") { d.page.totals }
        // A non-numeric quantity throws `Invalid`, and `d` keeps the previous drawn sale.
        val bad = runCatching { edit(d, "abc", "5", DiscountKind.FIXED) }.exceptionOrNull()
        assert(bad is PosException.Invalid) { bad.toString() }
        // Deleting the only line leaves no lines and a zero total.
        d = deleteLine(d.page.lines[0].line)
        assert(d.page.lines.isEmpty() && d.page.totals.total == "0.00")
    }

    @Test
    fun paymentsByTypeLeaveWhatIsDueAndTheChange() = register {
        addItem("4800888100012") // eggs 102.00; gift card 1000000002 holds 100.00
        assert("1000000002" in searchGiftCards("10000"))
        // The 100.00 card against 102.00 of eggs leaves 2.00 due.
        var d = addPayment("Gift Card", "1000000002")
        assert(d.page.totals.amountDue == "2.00") { d.page.totals }
        // 10 cash against 2.00 due gives 8.00 change, and the payments now cover the total.
        d = addPayment("Cash", "10")
        assert(d.page.totals.change == "8.00" && d.page.totals.paymentsCoverTotal) { d.page.totals }
        // The cash payment is removed by its key, which brings the 2.00 due back.
        d = deletePayment(d.page.payments.first { it.paymentType == "Cash" }.key)
        assert(d.page.totals.amountDue == "2.00" && !d.page.totals.paymentsCoverTotal) { d.page.totals }
    }

    @Test
    fun aSavedQuoteIsDiscardedButACompletedSaleIsNot() = register {
        val d = addItem("4800024550019")
        setModeAndBranch(SaleMode.QUOTE, d.screen.branch)
        // `complete(null)` passes no buyer fields; the cast fails the test if the sale was refused
        // instead of saved.
        val quote = (complete(null).result as CompleteResult.Saved).document
        discardSuspendedSale()
        // A discarded quote no longer exists, so reprinting it throws `Invalid`.
        val gone = runCatching { reprint(quote.saleId) }.exceptionOrNull()
        assert(gone is PosException.Invalid) { gone.toString() }
        setModeAndBranch(SaleMode.SALE, d.screen.branch)
        addItem("4800024550019")
        addPayment("Cash", "60")
        val sale = (complete(null).result as CompleteResult.Saved).document
        discardSuspendedSale()
        // A completed sale survives the discard and can still be reprinted by its id.
        assert(reprint(sale.saleId).saleId == sale.saleId)
    }

    @Test
    fun aSeniorBuyerMustGiveAnIdBeforeTheSaleCompletes() = runBlocking {
        val session = TestApp.session(TestApp.MANAGER)
        val customers = CustomersService.forSession(session)
        // Customer 203 gets the discount code "SC" through the customers service on the same
        // session the register uses.
        val saved = customers.save(ANA, customers.form(ANA).fields.copy(discountCode = "SC"))
        assert(saved is CustomerSaved.Saved) { saved }
        val register = RegisterService.of(session)
        register.addItem("4800361381123")
        assert(register.selectCustomer(ANA).page.buyer != null)
        register.addPayment("Cash", "100")
        // An empty id in the buyer fields is refused with the key checked below, and the sale
        // stays open on this register.
        val refused = register.complete(BuyerFields("", "Ana Cruz", null, null, null)).result
        assert((refused as CompleteResult.Refused).page.error?.key == "rpos_sales_buyer_id_required") { refused }
        // The same open sale completes once an id is given.
        assert(register.complete(BuyerFields("SC-0001", "Ana Cruz", null, null, null)).result is CompleteResult.Saved)
    }

    @Test
    fun tilesShowACategoryAndATapAddsTheItem() = register {
        // With no tab or search, every tile counts: 8 in all, and the tabs include the Bakery
        // category.
        val all = tiles(null, null, 0)
        assert(all.tabs.any { it.value == "cat:Bakery" } && all.total == 8L) { all.tabs }
        // A tab's `value` is passed back as the first argument to show only that category.
        val bakery = tiles("cat:Bakery", null, 0).tiles
        assert(bakery.map { it.name } == listOf("White Bread Loaf")) { bakery }
        // Tapping a tile adds its item as the sale's single line.
        assert(addTile(bakery[0]).page.lines.single().name == "White Bread Loaf")
    }

    @Test
    fun aReturnTakesTheItemBackInTheChosenBranch() = register {
        var d = addItem("4800361381123") // water 20.00
        assert(d.screen.modes.map { it.mode }.containsAll(listOf(SaleMode.SALE, SaleMode.RETURN, SaleMode.QUOTE)))
        // The sale is switched to RETURN in the last branch listed, and the same call moves the
        // branch.
        d = setModeAndBranch(SaleMode.RETURN, d.screen.branches.last().locationId)
        // In a return the 20.00 water counts as −20.00.
        assert(d.screen.mode == SaleMode.RETURN && d.page.totals.total == "-20.00") { d.page.totals }
        assert(d.screen.branch == d.screen.branches.last().locationId)
    }

    @Test
    fun aCustomerIsFoundAttachedShownAndRemoved() = register {
        addItem("4800361381123")
        // The first customer found for "Maria" is attached by id, and both `page` and `screen`
        // show the customer.
        val maria = searchCustomers("Maria").first()
        var d = selectCustomer(maria.customerId)
        assert(d.page.customer?.customerId == maria.customerId && d.screen.customer?.name == "Maria Santos") { "${d.screen.customer}" }
        d = removeCustomer()
        assert(d.page.customer == null && d.screen.customer == null)
        // An id that is no customer attaches nobody.
        assert(selectCustomer(9999).page.customer == null)
    }

    @Test
    fun theSaleExtrasAreKeptOnTheSaleAndItsDocument() = register {
        val d = addItem("4800361381123")
        // The extras are set on a quote, so completing saves a document without needing a payment.
        setModeAndBranch(SaleMode.QUOTE, d.screen.branch)
        setComment("Deliver after 5")
        setInvoiceNumber("INV-7")
        setPriceWorkOrders(true)
        setPrintAfterSale(true)
        val p = page()
        assert(p.screen.comment == "Deliver after 5" && p.page.invoiceNumber == "INV-7") { p.screen }
        assert(p.page.priceWorkOrders && p.screen.printAfterSale)
        val saved = (complete(null).result as CompleteResult.Saved).document
        // A saved quote's number is its sale id as text, and the invoice number carries through to
        // the document.
        assert(saved.quoteNumber == saved.saleId.toString() && saved.invoiceNumber == "INV-7") { saved }
    }

    /**
     * `ANA` is also imported by `RegisterTest` to save the same customer before its page tests.
     */
    companion object {
        /**
         * The person id that `register` opens its session for.
         */
        const val CASHIER = 1L
        const val ANA = 203L
    }
}
