/*
 * Holds the editable answers of a three-step expense form as Compose state, filled from an
 * ExpenseForm by draw, which runs once at construction and again for each new form. draw copies
 * the fields, snaps each choice to one of the form's offered options, and turns the form's errors
 * into field messages, step marks and a summary. The picker, supplier and payment methods then
 * change single answers, and typed gathers them back into ExpenseFields. pickDay, pickTime and
 * choosePayment read the stored form, so they work against whichever form draw set last.
 */
package com.obrevik.posv3.ui.expenses

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Notes
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Payments
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.ExpenseFields
import com.obrevik.pos.core.ExpenseForm
import com.obrevik.pos.core.FormError
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.FormStep
import com.obrevik.posv3.ui.common.FormSteps
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.register.PhpTime
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

// Screen state for the expense wizard; each call to draw repaints it from
// one filled form.
class ExpenseEditorState(first: ExpenseForm) {
    /**
     * Only draw replaces the form, which keeps it and the copied answers from the same source.
     */
    var form by mutableStateOf(first)
        private set
    val steps = FormSteps(
        listOf(
            FormStep(l("expenses_info"), Icons.AutoMirrored.Filled.ReceiptLong),
            FormStep(l("expenses_payment"), Icons.Filled.Payments),
            FormStep(l("expenses_description"), Icons.AutoMirrored.Filled.Notes),
        )
    )
    var saving by mutableStateOf(false)
    var errors by mutableStateOf<FormErrors?>(null)
    var fieldErrors by mutableStateOf<Map<String, String>>(emptyMap())
        private set
    /**
     * A plain field rather than snapshot state, so changing it does not trigger recomposition.
     */
    var focused = false

    // Field answers.
    var date by mutableStateOf("")
    var picked: LocalDateTime by mutableStateOf(LocalDateTime.now())
        private set
    var supplierId by mutableStateOf("")
    var supplierName by mutableStateOf("")
    var suggested by mutableStateOf<Map<String, String>>(emptyMap())
    var taxCode by mutableStateOf("")
    var amount by mutableStateOf("")
    var tax by mutableStateOf("")
    var payment by mutableStateOf("")
    var wallet by mutableStateOf("")
    var category by mutableStateOf("")
    var branch by mutableStateOf("")
    var employee by mutableStateOf("")
    var description by mutableStateOf("")

    init {
        draw(first)
    }

    // Keeps the value when it is one of the options, else the first option.
    private fun shown(value: String?, options: List<String>): String =
        if (value != null && value in options) value else options.firstOrNull().orEmpty()

    // Paint the state from one filled form.
    fun draw(d: ExpenseForm) {
        form = d
        val f = d.fields
        date = f.date
        // A dateIso that does not match the pattern, such as one without the time part, falls back
        // to the current moment.
        picked = runCatching { LocalDateTime.parse(d.dateIso, ISO) }.getOrDefault(LocalDateTime.now())
        supplierId = f.supplierId
        // A name without an id is dropped, so a typed but unresolved supplier does not survive a
        // redraw.
        supplierName = if (f.supplierId.isNotEmpty()) f.supplierName else ""
        suggested = emptyMap()
        taxCode = f.supplierTaxCode
        amount = f.amount
        tax = f.taxAmount
        payment = shown(f.paymentType, d.paymentTypes)
        // The empty entry stands for no wallet.
        wallet = shown(f.walletId ?: "", listOf("") + d.wallets.map { it.walletId.toString() })
        category = shown(f.expenseCategoryId, d.categories.map { it.value })
        // A null location becomes the empty string, which falls to the first branch unless a
        // branch value is itself empty.
        branch = shown(f.locationId ?: "", d.branches.map { it.value })
        employee = shown(f.employeeId, d.employees.map { it.value })
        description = f.description
        showErrors(d.errors)
    }

    // Errors on known fields mark their step; all errors go into the summary.
    private fun showErrors(errors: List<FormError>) {
        val byField = linkedMapOf<String, String>()
        val places = mutableSetOf<Int>()
        errors.forEach { error ->
            val place = PLACES[error.field] ?: return@forEach
            // Only the first message per field is kept, and the linked map keeps the errors'
            // order.
            byField.putIfAbsent(error.field, ModuleWords.worded(error.key, error.args))
            places += place
        }
        fieldErrors = byField
        steps.mark(places)
        val summary = errors.map { ModuleWords.worded(it.key, it.args) }.distinct()
        // Null here means no summary is shown.
        this.errors = if (summary.isEmpty()) null else
            FormErrors(l("expenses_error_adding_updating"), summary)
    }

    fun error(field: String): String? = fieldErrors[field]

    fun pickDay(epochMillis: Long) {
        // The picker's millis are read in UTC so the chosen day is not shifted by the device zone;
        // the previous time of day is kept.
        val day = Instant.ofEpochMilli(epochMillis).atZone(ZoneOffset.UTC).toLocalDate()
        picked = day.atTime(picked.toLocalTime())
        date = PhpTime.format(picked, form.dateFormat)
    }

    fun pickTime(hour: Int, minute: Int) {
        // Seconds and smaller units keep their earlier values.
        picked = picked.withHour(hour).withMinute(minute)
        date = PhpTime.format(picked, form.dateFormat)
    }

    // Editing the supplier box clears the resolved id.
    fun typeSupplier(text: String) {
        supplierId = ""
        supplierName = text
    }

    fun pickSupplier(id: String) {
        // An id that is not among the current suggestions is ignored and leaves the supplier
        // unchanged.
        val name = suggested[id] ?: return
        supplierId = id
        supplierName = name
        suggested = emptyMap()
    }

    fun removeSupplier() {
        supplierId = ""
        supplierName = ""
        suggested = emptyMap()
    }

    // Preselects a wallet for the payment type, preferring one on the
    // current branch.
    fun choosePayment(type: String) {
        payment = type
        val wallets = form.wallets
        if (wallets.isEmpty()) return
        val forPayment = wallets.filter { it.paymentType == type }
        // branch holds a location id as text. With cash wallets A on location 1 and B on location
        // 2, branch "2" picks B and branch "3" picks A; with no cash wallet the wallet becomes
        // empty.
        val choice = forPayment.firstOrNull { it.locationId.toString() == branch }
            ?: forPayment.firstOrNull()
        wallet = choice?.walletId?.toString().orEmpty()
    }

    // The typed answers as form fields.
    fun typed() = ExpenseFields(
        date = date,
        supplierId = supplierId,
        supplierName = supplierName,
        supplierTaxCode = taxCode,
        amount = amount,
        taxAmount = tax,
        paymentType = payment,
        expenseCategoryId = category,
        employeeId = employee,
        description = description,
        locationId = branch,
        // No wallet when the form offers none.
        walletId = if (form.wallets.isNotEmpty()) wallet else null,
    )

    /**
     * PLACES indexes follow the order of the steps list: 0 info, 1 payment, 2 description.
     */
    companion object {
        // The pattern dateIso must match for draw to parse it.
        private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

        // Step index for each field name.
        val PLACES = mapOf(
            "date" to 0,
            "supplier_name" to 0,
            "supplier_tax_code" to 0,
            "amount" to 0,
            "tax_amount" to 0,
            "payment_type" to 1,
            "wallet_id" to 1,
            "category" to 1,
            "location_id" to 1,
            "employee_id" to 2,
            "description" to 2,
        )
    }
}
