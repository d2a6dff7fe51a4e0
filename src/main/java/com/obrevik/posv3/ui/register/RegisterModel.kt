package com.obrevik.posv3.ui.register

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue

import com.obrevik.pos.core.BuyerFields
import com.obrevik.pos.core.CompleteResult
import com.obrevik.pos.core.DiscountKind
import com.obrevik.pos.core.OpenCashResult
import com.obrevik.pos.core.PageMessage
import com.obrevik.pos.core.PosException
import com.obrevik.pos.core.Recovery
import com.obrevik.pos.core.RegisterLayout
import com.obrevik.pos.core.RegisterScreen
import com.obrevik.pos.core.RegisterView
import com.obrevik.pos.core.SaleMode
import com.obrevik.pos.core.ShopInfo
import com.obrevik.pos.core.SuspendedList
import com.obrevik.pos.core.Tile
import com.obrevik.posv3.shop.Session

import java.math.BigDecimal
import java.util.WeakHashMap
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * State and actions of the register page.
 */
class RegisterModel(
    val info: ShopInfo,
    val cashier: String,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
) {
    var service: RegisterService? by mutableStateOf(null)
        internal set

    var screen: RegisterScreen? by mutableStateOf(null)
        private set

    var view: RegisterView? by mutableStateOf(null)
        private set

    /** Line fields the cashier is typing in, keyed by line id (see [LineInputs]). */
    val rows = mutableStateMapOf<Long, LineInputs>()

    /** Alert shown over the page; null for nothing. */
    var problem: Throwable? by mutableStateOf(null)

    /** What Try again does; set only for busy failures (see [onProblem]). */
    var retry: (suspend () -> Unit)? by mutableStateOf(null)
        private set

    /** Set when a call was refused for lack of access; [problem] is cleared then. */
    var refused: Throwable? by mutableStateOf(null)
        private set

    /** Recovery prompt shown over the page, if any. */
    var recovery: Recovery? by mutableStateOf(null)

    /** Whether each page message is open; [draw] opens those the page carries. */
    var errorOpen by mutableStateOf(false)
    var warningOpen by mutableStateOf(false)
    var successOpen by mutableStateOf(false)

    var staleOpen by mutableStateOf(true)
    var notSaved by mutableStateOf(false)
        private set

    /** In-flight calls counted by [run]; [slow] is 0, 1 (over 300ms) or 2 (over 3s). */
    private var running = 0
    var slow by mutableIntStateOf(0)
        private set

    /** Scan/search box: content, and any one-off searched items. */
    var scan by mutableStateOf(TextFieldValue(""))
    var scanFound: List<SuggestionChoice>? by mutableStateOf(null)

    /** Customer lookup box. */
    var customerText by mutableStateOf(TextFieldValue(""))
    var customerFound: List<SuggestionChoice>? by mutableStateOf(null)
    /** Message key and the text it is about, set by [sayCustomer]; typing clears it. */
    var customerNote: Pair<String, String>? by mutableStateOf(null)

    /** Amount being tendered; [draw] leaves it alone while it has focus and
     *  the total is not yet covered. */
    val amount = Typed("")
    /** Gift card suggestions for the amount field. */
    var amountFound: List<SuggestionChoice>? by mutableStateOf(null)
    var amountNote: String? by mutableStateOf(null)

    /** Special buyer fields; the child ones are sent only for code SP. */
    val buyerId = Typed("")
    val buyerName = Typed("")
    val buyerTin = Typed("")
    val buyerChild = Typed("")
    var buyerChildBirth: String by mutableStateOf("")

    var buyerMissing by mutableStateOf(false)
        private set

    val comment = Typed("")
    val invoiceNumber = Typed("")

    /** Rules for the current screen. */
    val rules: RegisterRules get() = RegisterRules(info, screen)

    /** The layout in use: the chosen one, else the screen's, else the list. */
    val layout: RegisterLayout get() = layoutChoice ?: (screen?.layout ?: RegisterLayout.LIST)

    /** This pass's override of the shop's layout; null follows the shop. */
    var layoutChoice: RegisterLayout? by mutableStateOf(null)
        private set

    private var itemTyping: Job? = null
    val tiles = RegisterTiles(scope, { service }, { onProblem(it, null) })

    /** Shift the cash box text belongs to; a new shift refills it. */
    private var cardShift: Long? = null
    var cardAmount by mutableStateOf(TextFieldValue(""))
    var cardError: PageMessage? by mutableStateOf(null)
        private set

    /** Which pane the page shows. */
    var pane by mutableStateOf(Pane.CART)

    /** Pending debounced work per field. */
    private var customerTyping: Job? = null
    private var buyerTyping: Job? = null
    private var amountTyping: Job? = null
    private var commentTyping: Job? = null
    private var invoiceTyping: Job? = null

    /** The held-sales dialog over the page: null when shut. */
    var held: HeldState? by mutableStateOf(null)
        private set

    var receipt: ReceiptShown? by mutableStateOf(null)
        internal set

    var receiptProblem: Throwable? by mutableStateOf(null)
        internal set

    var confirmCancel by mutableStateOf(false)
    var confirmDiscard by mutableStateOf(false)
    var shortcutsOpen by mutableStateOf(false)
    var customerDetailsOpen by mutableStateOf(false)
    var modeSheetOpen by mutableStateOf(false)
    /** The inline customer form over the page and the item form over the list. */
    var newCustomerOpen by mutableStateOf(false)
        private set
    var newItemOpen by mutableStateOf(false)
        private set
    /** Message about the item just saved. */
    var itemSaid: String? by mutableStateOf(null)

    /** Whether any dialog is open over the page. */
    val dialogOpen: Boolean
        get() = confirmCancel || confirmDiscard || held != null || shortcutsOpen ||
            customerDetailsOpen || modeSheetOpen || newCustomerOpen || newItemOpen

    /** Whether the new item form may open: the shop has items and this is not a return. */
    val canNewItem: Boolean
        get() {
            val current = service ?: return false
            return current.hasItems && view?.mode != SaleMode.RETURN
        }

    var focusScanTick by mutableIntStateOf(0)
        private set
    var focusBuyerTick by mutableIntStateOf(0)
        private set
    var focusAmountTick by mutableIntStateOf(0)
        private set
    var focusCustomerTick by mutableIntStateOf(0)
        private set
    /** Bumps when payments cover the total or a sale completes. */
    var pulseTick by mutableIntStateOf(0)
        private set

    fun focusScan() {
        // Focus stays put while a dialog, the buyer prompt or a refusal is showing.
        if (!dialogOpen && !buyerMissing && refused == null) focusScanTick++
    }

    fun focusCustomer() {
        if (view?.customer == null) focusCustomerTick++
    }

    fun focusAmount() {
        // A null view does nothing; only a known uncovered total moves to the pay pane.
        if (view?.totals?.paymentsCoverTotal == false) {
            pane = Pane.PAY
            focusAmountTick++
        }
    }

    fun start(session: Session) {
        // Only the first start loads; later calls with any session are ignored.
        if (started) return
        started = true
        scope.launch { startSession(session) }
    }
    internal var started = false

    /** Runs a call on the service, counting it for [slow] and reporting
     *  failures through [onProblem], which may offer [again] as retry.
     *  Returns null when there is no service or the call failed.
     *  Focus returns to the scan box afterwards when [refocus] is set. */
    internal suspend fun <T> run(again: (suspend () -> Unit)?, refocus: Boolean = true, action: suspend (RegisterService) -> T): T? {
        val current = service ?: return null
        running++
        val watch = scope.launch {
            delay(300)
            if (running > 0) slow = 1
            delay(2700)
            if (running > 0) slow = 2
        }
        return try {
            val value = action(current)
            // A success clears the alert, except while a retry is offered or a refusal is showing,
            // so a quick success elsewhere does not hide those.
            if (retry == null && refused == null) problem = null
            value
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            onProblem(e, again)
            null
        } finally {
            running--
            watch.cancel()
            if (running == 0) slow = 0
            if (refocus) focusScan()
        }
    }

    /** Runs [action] through [run] and draws its result; returns whether it did. */
    internal suspend fun act(refocus: Boolean = true, action: suspend (RegisterService) -> Drawn): Boolean {
        // The retry runs act again with the same action, so Try again also redraws the page.
        val drawn = run({ act(refocus, action) }, refocus, action) ?: return false
        draw(drawn)
        return true
    }

    /** Starts [act] without waiting for it. */
    private fun launchAct(refocus: Boolean = true, action: suspend (RegisterService) -> Drawn) {
        scope.launch { act(refocus, action) }
    }

    /** A call whose reply changes nothing on the page. */
    private suspend fun quiet(action: suspend (RegisterService) -> Unit) {
        val current = service ?: return
        try {
            action(current)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            onProblem(e) { quiet(action) }
        }
    }

    /** Shows a failure; only busy failures keep [again] as retry, and a
     *  refusal goes to [refused] instead of [problem]. */
    internal fun onProblem(e: Throwable, again: (suspend () -> Unit)?) {
        val classified = RegisterProblems.of(e)
        // Any non-busy failure drops the previous retry, so Try again never reruns an older call.
        retry = if (classified.kind == ProblemKind.BUSY) again else null
        if (classified.kind == ProblemKind.NO_ACCESS) {
            refused = e
            problem = null
        } else {
            problem = e
        }
    }

    fun tryAgain() {
        val again = retry ?: return
        // Retry and alert are cleared before relaunching, so a second press finds no retry and
        // does nothing.
        retry = null
        problem = null
        scope.launch { again() }
    }

    fun clearTilesSearch() {
        itemTyping?.cancel()
        scan = TextFieldValue("")
        scanFound = null
        tiles.clearSearch()
        focusScan()
    }

    /** Draws the screen and page of [drawn]. */
    internal fun draw(drawn: Drawn) {
        screen = drawn.screen
        // The cash box text follows its shift: a new shift takes the card's amount.
        val card = drawn.screen.cashCard
        if (card == null) {
            cardShift = null
            cardError = null
        } else if (cardShift != card.shift) {
            cardShift = card.shift
            cardAmount = TextFieldValue(card.amountText)
            cardError = null
        }
        draw(drawn.page)
        // Held tiles refresh only when tiles were on before this draw and are still on after the
        // layout is applied.
        val showedTiles = tiles.on
        applyLayout()
        if (showedTiles && tiles.on) tiles.refreshHeld()
    }

    /** Switches tiles on or off; turning them on drops the list search. */
    private fun applyLayout() {
        // With no screen yet there is no branch to give the tiles, so the layout waits for the
        // first draw.
        val currentScreen = screen ?: return
        val tiles = layout == RegisterLayout.TILES
        if (tiles && !this.tiles.on) {
            itemTyping?.cancel()
            scanFound = null
        }
        this.tiles.apply(tiles, currentScreen.branch, scan.text)
    }

    /** Reads the saved layout choice once; [chooseLayout] saves later changes. */
    fun useLayoutStore(store: RegisterLayoutStore) {
        // Only the first store is used; later calls neither read again nor replace it.
        if (layoutStore != null) return
        layoutStore = store
        layoutChoice = store.read()
        applyLayout()
    }

    private var layoutStore: RegisterLayoutStore? = null

    fun chooseLayout(choice: RegisterLayout) {
        // Returns only when the choice matches and was already made here; picking the shop's own
        // layout while following the shop still stores it as a choice.
        if (choice == layout && layoutChoice != null) return
        layoutChoice = choice
        applyLayout()
        focusScan()
        // Service and store are taken now, so the save uses them even if they change before it
        // runs.
        val current = service
        val store = layoutStore
        scope.launch { chooseLayout(current, choice, store) }
    }

    private fun draw(v: RegisterView) {
        val rules = rules
        view = v
        customerSaid = null
        itemSaid = null
        errorOpen = v.error != null
        warningOpen = v.warning != null
        successOpen = v.success != null
        // Every draw resets the message flags from the page and clears notSaved; callers that need
        // them set them afterwards.
        notSaved = false
        val priceOk = rules.canChangePrice
        // One row of inputs per line; a row lives as long as its line.
        val lineIds = v.lines.map { it.line }.toSet()
        // Rows whose line left the sale are dropped; rows for lines still present keep their typed
        // state and are redrawn.
        for (id in rows.keys.filter { it !in lineIds }) rows.remove(id)
        for (line in v.lines) {
            val inputs = rows[line.line]
            if (inputs == null) rows[line.line] = LineInputs(line, priceOk) else inputs.redraw(line, priceOk)
        }
        // The amount keeps typed text while focused, unless payments already
        // cover the total.
        val shown = PaymentShown.of(v, selectedType())
        if (!amountFocused || v.totals.paymentsCoverTotal) amount.redraw(shown.tendered, false)
        amountFound = null
        amountNote = null
        if (!commentFocused) comment.redraw(rules.comment, false)
        if (!invoiceFocused) invoiceNumber.redraw(v.invoiceNumber, false)
        val buyer = v.buyer
        // Typed buyer fields not yet saved are not overwritten by the page.
        if (buyer != null && !buyerDirty && !buyerFocused) {
            buyerId.redraw(buyer.idNumber, false)
            buyerName.redraw(buyer.name, false)
            buyerTin.redraw(buyer.tin, false)
            buyerChild.redraw(buyer.childName, false)
            buyerChildBirth = buyer.childBirthDate
        }
        // The buyer prompt only applies when the page carries buyer fields to fill; it also blocks
        // focusScan.
        buyerMissing = v.error?.key == "rpos_sales_buyer_id_required" && buyer != null
        if (buyerMissing) {
            pane = Pane.PAY
            focusBuyerTick++
        }
        // An empty sale always returns to the cart pane, even after the buyer prompt above moved
        // it to pay.
        if (v.lines.isEmpty()) pane = Pane.CART
    }

    /** Focus of the payment-side fields, set by the page. */
    var amountFocused = false
    var commentFocused = false
    var invoiceFocused = false
    var buyerFocused = false

    /** The server's selected payment type if still offered, else the first offered. */
    fun selectedType(): String {
        // Returns an empty string when there is no screen or no type is offered; callers treat
        // that as no type.
        val offered = screen?.paymentTypes ?: return ""
        val chosen = offered.firstOrNull { it.paymentType == view?.selectedPaymentType }
        return (chosen ?: offered.firstOrNull())?.paymentType ?: ""
    }

    /** What the amount column owes and the balance shows, for the [selectedType] chosen. */
    fun shown(): PaymentShown? = view?.let { PaymentShown.of(it, selectedType()) }

    fun setMode(mode: SaleMode) {
        if (mode == view?.mode) return
        val branch = rules.branch
        launchAct { it.setMode(mode, branch) }
    }

    fun setBranch(location: Long) {
        if (location == rules.branch) return
        val mode = view?.mode ?: SaleMode.SALE
        launchAct { it.setBranch(mode, location) }
    }

    fun showHeld() {
        // Held sales do not open while the cash box card is shown or another dialog is up.
        if (dialogOpen || service == null || rules.cashCard != null) return
        // An empty HeldState opens the dialog before loading; the loaded list or the failure
        // replaces it.
        val waiting = HeldState()
        held = waiting
        scope.launch {
            fun present(loaded: SuspendedList) = HeldSales(
                sales = loaded.sales.map { sale ->
                    val document = PhpTime.parse(sale.saleTime)
                    HeldSale(
                        saleId = sale.saleId,
                        document = sale.document,
                        date = document?.let {
                            // An empty shop date format falls back to m/d/Y; a time that does not
                            // parse is shown as sent.
                            PhpTime.format(it, info.dateFormat.ifEmpty { "m/d/Y" })
                        } ?: sale.saleTime,
                        table = sale.table,
                        customer = sale.customerName.orEmpty(),
                        employee = sale.employeeName.orEmpty(),
                        comment = sale.comment,
                    )
                },
                showTables = loaded.showTables,
            )
            val loaded = try {
                HeldState(present(service!!.suspendedSales()))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                HeldState(error = e)
            }
            // A dialog closed or resumed from while loading stays shut.
            if (held === waiting) held = loaded
        }
    }

    fun closeHeld() {
        held = null
        focusScan()
    }

    fun resume(saleId: Long) {
        held = null
        launchAct { it.resumeDrawn(saleId) }
    }

    fun showShortcuts() {
        if (dialogOpen) return
        shortcutsOpen = true
    }

    fun closeShortcuts() { shortcutsOpen = false; focusScan() }

    /** Opens the cash box with the typed amount. */
    fun openCash() {
        val amount = cardAmount.text
        scope.launch {
            val call = run({ openCash() }) { it.openCashResult(amount) } ?: return@launch
            when (val result = call.result) {
                is OpenCashResult.Opened -> {
                    cardError = null
                    draw(Drawn(result.page, call.screen))
                }
                is OpenCashResult.NotOpened -> {
                    // Not opened: only the screen is taken, so the page and typed amount stay and
                    // the card shows the error.
                    screen = call.screen
                    cardError = result.error
                }
            }
        }
    }

    fun cardReprint() {
        val saleId = rules.cashCard?.lastReceipt ?: return
        scope.launch {
            // No retry here; a failed lookup just ends the reprint.
            val document = run(null) { it.reprintSale(saleId) } ?: return@launch
            // Without the printed receipt the document is shown on its own.
            val paper = try {
                service?.receipt(saleId)
            } catch (e: PosException) {
                null
            }
            receiptProblem = null
            receipt = ReceiptShown(document, paper, null, "", null, null, false)
        }
    }

    fun scanTyped(value: TextFieldValue) {
        val text = value.text
        // A scanner ends a code with a newline: add what came before it and
        // keep what follows in the box.
        val newline = text.indexOfFirst { it == '\n' || it == '\r' }
        if (newline >= 0) {
            addItem(text.substring(0, newline))
            scan = TextFieldValue(text.substring(newline + 1).trim('\n', '\r'))
            return
        }
        // A change of cursor or selection alone keeps the new value but starts no search.
        val unchanged = value.text == scan.text
        scan = value
        if (unchanged) return
        itemTyping?.cancel()
        val typed = text.trim()
        if (tiles.on) {
            scanFound = null
            tiles.typed(typed)
        } else {
            itemTyping = suggest(typed, RegisterService::scanTyped, "no_items_match") { scanFound = it }
        }
    }

    fun addItem(typed: String = scan.text) {
        val title = typed.trim()
        itemTyping?.cancel()
        tiles.stopTyping()
        scan = TextFieldValue("")
        scanFound = null
        val current = service
        // A blank entry or no service adds nothing and only returns focus to the box.
        if (title.isEmpty() || current == null) { focusScan(); return }
        launchAct { it.addItemCode(title) }
    }

    fun addTile(tile: Tile) {
        if (service == null) return
        tiles.stopTyping()
        launchAct { it.addTile(tile) }
    }

    private fun suggest(typed: String, search: suspend (RegisterService, String) -> List<SuggestionChoice>, none: String, show: (List<SuggestionChoice>?) -> Unit): Job = scope.launch {
        suggest(typed, none, search, show)
    }

    /** Counter arrows step the quantity the row is showing and save it. */
    fun step(row: LineInputs, by: Int) {
        val change = BigDecimal(by)
        // Commas are dropped before parsing, so "1,000" reads as 1000; text that does not parse
        // counts as 0, so +1 gives 1.
        val typed = row.qty.text.trim().replace(",", "").toBigDecimalOrNull() ?: BigDecimal.ZERO
        // A step that would land on zero goes one step further.
        var next = typed.add(change)
        if (next.signum() == 0) next = next.add(change)
        row.qty.value = TextFieldValue(next.stripTrailingZeros().toPlainString())
        saveLine(row, null)
    }

    fun flipDiscount(row: LineInputs) {
        val flipped = if (row.source.discountKind == DiscountKind.FIXED) DiscountKind.PERCENT else DiscountKind.FIXED
        saveLine(row, flipped)
    }

    /** Leaving a changed row's field saves it while its line is still in the sale. */
    fun leftLineField(row: LineInputs) {
        // A row already being saved, unchanged, or whose line was removed is not sent.
        if (!row.sent && row.changed && view?.lines?.any { it.line == row.source.line } == true) {
            saveLine(row, null)
        }
    }

    fun saveLine(row: LineInputs, kind: DiscountKind?) {
        // The sent flag blocks a second save of the same row until this one fails.
        if (row.sent || service == null) return
        row.sent = true
        val line = row.source
        val post = RegisterService.lineForm(
            line, rules.canChangePrice, row.price.text, row.qty.text,
            row.discount.text, kind ?: line.discountKind, row.serial.text,
            row.total.text,
        )
        scope.launch {
            // On failure the flag drops so the row can be saved again.
            if (!act { it.saveLine(line, post) }) row.sent = false
        }
    }

    fun deleteLine(row: LineInputs) {
        if (row.sent) return
        row.sent = true
        val line = row.source.line
        scope.launch { if (!act { it.deleteLineItem(line) }) row.sent = false }
    }

    fun customerTyped(value: TextFieldValue) {
        val unchanged = value.text == customerText.text
        customerText = value
        if (unchanged) return
        customerNote = null
        customerFound = null
        customerTyping?.cancel()
        customerTyping = suggest(value.text.trim(), RegisterService::customerTyped, "no_customers_match") { customerFound = it }
    }

    /** Message about the customer just saved, shown once it is linked. */
    var customerSaid: String? by mutableStateOf(null)

    fun pickCustomer(typed: String = customerText.text) {
        val current = service ?: return
        val term = typed.trim()
        customerTyping?.cancel()
        customerNote = null
        // An empty term is not searched; the message names it and focus returns to the field.
        if (term.isEmpty()) { sayCustomer("customer_empty", term); return }
        scope.launch { pickCustomerInput(term, current) }
    }

    /** Shows a customer message and moves focus to the customer field. */
    internal fun sayCustomer(word: String, typed: String) {
        customerNote = word to typed
        focusCustomerTick++
    }

    fun removeCustomer() {
        // The page's buyer values may be drawn again.
        buyerDirty = false
        customerDetailsOpen = false
        launchAct { it.removeCustomerDrawn() }
    }

    fun newCustomer() {
        val current = service ?: return
        if (current.hasCustomers && !dialogOpen) newCustomerOpen = true
    }

    fun newItem() { if (canNewItem && !dialogOpen) newItemOpen = true }

    fun itemFormClosed() { newItemOpen = false; focusScan() }

    /** Closes the form and shows the failure, with no retry. */
    fun itemFormProblem(e: Throwable) {
        newItemOpen = false
        retry = null
        problem = e
    }

    fun itemSaved(said: String, next: Boolean = false, itemId: Long? = null) {
        // With next set the form stays open for another item and focus stays in it.
        if (!next) newItemOpen = false
        tiles.reload()
        if (!next) focusScan()
        // Outside a return the new item goes onto the sale before its message shows.
        if (itemId != null && view?.mode != SaleMode.RETURN) {
            scope.launch {
                if (act { it.itemSaved(itemId) }) itemSaid = said
            }
        } else {
            itemSaid = said
        }
    }

    /** Closing the inline form returns to where the cashier was in the sale. */
    fun customerFormClosed() {
        newCustomerOpen = false
        focusScan()
    }

    fun customerFormProblem(e: Throwable) {
        newCustomerOpen = false
        retry = null
        problem = e
    }

    /** A saved customer is linked to the sale; its message shows once that worked. */
    fun customerSaved(personId: Long, said: String) {
        newCustomerOpen = false
        customerText = TextFieldValue("")
        customerFound = null
        customerNote = null
        scope.launch {
            if (act { it.customerSavedSelect(personId) }) customerSaid = said
        }
    }

    /** The buyer fields as typed; the child fields only for code SP. */
    private fun readBuyer(): BuyerFields {
        // Child fields go as null, not empty, unless the buyer code is SP.
        val childOk = view?.buyer?.code == "SP"
        return BuyerFields(
            buyerId.text, buyerName.text, buyerTin.text,
            if (childOk) buyerChild.text else null,
            if (childOk) buyerChildBirth else null,
        )
    }

    /** True between a keystroke and the save that follows it, so [draw] does
     *  not repaint the buyer fields. */
    private var buyerDirty = false

    fun buyerTyped() {
        // Set at once so a draw during the 300ms wait does not overwrite the typing; it clears
        // after the save even if that failed.
        buyerDirty = true
        buyerTyping?.cancel()
        buyerTyping = scope.launch {
            delay(300)
            val buyer = readBuyer()
            quiet { it.setBuyerFields(buyer) }
            buyerDirty = false
        }
    }

    fun setPaymentType(type: String) {
        if (type == selectedType() || service == null) return
        scope.launch {
            // No refocus to scan: focus goes to the amount instead when a payment is still due.
            act(refocus = false) { it.setPaymentType(type) }
            if (view?.totals?.paymentsCoverTotal == false) focusAmountTick++
        }
    }

    fun amountTyped(value: TextFieldValue) {
        val unchanged = value.text == amount.text
        amount.take(value)
        // Cursor-only changes do not clear the note or start a lookup.
        if (unchanged) return
        amountNote = null
        // Only gift cards are looked up.
        amountTyping?.cancel()
        if (selectedType() != "Gift Card") amountFound = null
        else amountTyping = suggest(value.text.trim(), RegisterService::amountSuggestions, "no_giftcards_match") {
            amountFound = it
        }
    }

    fun addPayment(typed: String = amount.text) {
        val v = view ?: return
        val type = selectedType()
        // Nothing happens with no view or service, a covered total, or no payment type offered.
        if (service == null || v.totals.paymentsCoverTotal || type.isEmpty()) return
        // A pending lookup must not land after this.
        amountTyping?.cancel()
        amountFound = null
        val amount = typed.trim()
        if (amount.isEmpty()) {
            // Gift cards get their own empty message, since the field holds a card number for
            // them.
            amountNote = if (type == "Gift Card") "giftcard_empty" else "amount_empty"
            focusAmountTick++
            return
        }
        scope.launch {
            val landed = act { it.addPaymentOf(type, amount) }
            if (landed && view?.totals?.paymentsCoverTotal == true) pulseTick++
        }
    }

    fun deletePayment(key: String) {
        launchAct { it.deletePaymentByKey(key) }
    }

    fun complete() {
        val v = view ?: return
        if (!v.completeOffered || service == null) return
        // Buyer fields are sent as shown, in case their debounce has not fired.
        val buyer = if (v.buyer != null) readBuyer() else null
        val customerName = rules.customer?.name
        scope.launch {
            // Retrying calls complete() again, so it rechecks completeOffered on the view of that
            // moment.
            val call = run({ complete() }) { it.completeDone(buyer) } ?: return@launch
            when (val result = call.result) {
                is CompleteResult.Saved -> {
                    buyerDirty = false
                    screen = call.screen
                    receiptProblem = null
                    // The receipt's buyer carries the ID that was sent.
                    receipt = ReceiptShown(
                        result.document, call.paper, customerName, cashier,
                        v.buyer?.let { it.copy(idNumber = buyer?.idNumber ?: it.idNumber) },
                        call.now, true,
                    )
                    pulseTick++
                }
                is CompleteResult.Refused -> draw(Drawn(result.page, call.screen))
                CompleteResult.NotSaved -> {
                    // Drawn without retry first, because draw resets notSaved and errorOpen; both
                    // are set after it.
                    run(null) { it.completePage() }?.let { draw(it) }
                    notSaved = true
                    errorOpen = true
                }
            }
        }
    }

    /**
     * Adds the typed payment if one is still due, then completes the sale
     * when it is offered in POS mode.
     */
    fun payAndFinish() {
        scope.launch {
            val v = view ?: return@launch
            if (v.lines.isNotEmpty() && !v.totals.paymentsCoverTotal) {
                val type = selectedType()
                val pending = amount.text.trim()
                // An empty amount or no type goes through addPayment for its message or no-op, and
                // finishing stops there.
                if (pending.isEmpty() || type.isEmpty()) { addPayment(pending); return@launch }
                // The view is read again after paying, so completion depends on the page the
                // payment returned.
                act { it.payAndFinishDrawn(type, pending) }
            }
            val ready = view
            // Completion here happens only in POS mode; otherwise the cashier completes by hand.
            if (ready?.completeOffered == true && ready.posMode) complete()
        }
    }

    fun hold() {
        // An empty or missing sale is not held.
        if (view?.lines.isNullOrEmpty()) return
        launchAct { it.holdSale() }
    }

    fun askCancel() {
        if (dialogOpen || view?.lines.isNullOrEmpty()) return
        confirmCancel = true
    }

    fun cancelAnswered(clear: Boolean) {
        confirmCancel = false
        if (!clear) { focusScan(); return }
        launchAct { it.cancelAnswered() }
    }

    fun commentTyped(value: TextFieldValue) {
        val unchanged = value.text == comment.text
        comment.value = value
        if (unchanged) return
        commentTyping?.cancel()
        val text = value.text
        // The text is taken at the keystroke and saved 300ms later; each keystroke cancels the
        // pending save.
        commentTyping = scope.launch { delay(300); quiet { it.setCommentText(text) } }
    }

    fun invoiceTyped(value: TextFieldValue) {
        val unchanged = value.text == invoiceNumber.text
        invoiceNumber.value = value
        if (unchanged) return
        invoiceTyping?.cancel()
        // The invoice number is saved trimmed, while the box keeps what was typed.
        val text = value.text.trim()
        invoiceTyping = scope.launch { delay(300); quiet { it.invoiceTyped(text) } }
    }

    /** Updates the page at once and saves the setting quietly. */
    fun setPriceWorkOrders(priced: Boolean) {
        // The page changes before the save; the quiet call does not redraw it.
        view = view?.copy(priceWorkOrders = priced)
        scope.launch { quiet { it.setPriceWorkOrders(priced) } }
    }

    /** Updates the screen at once and saves the setting quietly. */
    fun setPrintAfterSale(ticked: Boolean) {
        screen = screen?.copy(printAfterSale = ticked)
        scope.launch { quiet { it.setPrintAfterSale(ticked) } }
    }

    fun newSale() {
        // The receipt closes before the call, so it is gone even if starting the new sale fails.
        receipt = null
        receiptProblem = null
        launchAct { it.newSaleDrawn() }
    }

    fun askDiscard() { if (!dialogOpen) confirmDiscard = true }

    fun discardAnswered(sure: Boolean) {
        confirmDiscard = false
        if (sure) {
            val current = service ?: return
            // Runs directly: not counted for slow, and nothing here draws its result.
            scope.launch { discardAnswered(current) }
        }
    }

    companion object {
        /** One model per session, held weakly. */
        private val kept = WeakHashMap<Session, RegisterModel>()
        /**
         * Synchronized because WeakHashMap is not thread safe; a session's entry goes once the
         * session is no longer reachable.
         */
        fun of(session: Session) = synchronized(kept) {
            kept[session] ?: RegisterModel(session.info, session.person.name).also { kept[session] = it }
        }
    }
}
