package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.CashCard
import com.obrevik.pos.core.CustomerPanel
import com.obrevik.pos.core.RegisterScreen
import com.obrevik.pos.core.ShopInfo
import com.obrevik.posv3.Words

/**
 * Choices and labels for the register, read from the optional screen data
 * with defaults when it is absent.
 */
class RegisterRules(private val info: ShopInfo, private val screen: RegisterScreen?) {

    /** Payment types in the order the screen lists them. */
    fun paymentTypes(): List<PaymentChoice> =
        screen?.paymentTypes?.map { PaymentChoice(it.paymentType, Words.label(it.labelKey, it.paymentType)) }
            ?: emptyList()

    fun modes(): List<ModeChoice> =
        screen?.modes?.map { ModeChoice(it.mode, Words.label(it.labelKey, it.mode.name)) } ?: emptyList()

    fun branches(): List<BranchChoice> =
        screen?.branches?.map { BranchChoice(it.locationId, it.name) } ?: emptyList()

    /**
     * 0 when there is no screen data.
     */
    val branch: Long
        get() = screen?.branch ?: 0

    /** Null when no stock name matches the location. */
    fun stockName(location: Long): String? =
        screen?.stockNames?.firstOrNull { it.locationId == location }?.name

    val customer: CustomerPanel?
        get() = screen?.customer

    /**
     * Comparing with true makes a missing screen or unset flag mean false.
     */
    val canChangePrice: Boolean
        get() = screen?.canChangePrice == true

    /**
     * Uses the screen's value when it gives one, otherwise falls back to the shop's
     * invoicesEnabled setting.
     */
    val invoiceEnabled: Boolean
        get() = screen?.invoiceEnabled ?: info.invoicesEnabled

    val printAfterSale: Boolean
        get() = screen?.printAfterSale == true

    /** Falls back to the key itself when it has no label. */
    val modeLabel: String
        get() = screen?.let { Words.label(it.modeLabelKey, it.modeLabelKey) } ?: ""

    /**
     * Empty when the key has no label, unlike modeLabel, which shows the key itself.
     */
    val customerRequired: String
        get() = screen?.let { Words.label(it.customerRequiredKey, "") } ?: ""

    val comment: String
        get() = screen?.comment ?: ""

    val machineLine: String?
        get() = screen?.machine?.let { Words.t("machine", it.name) }

    val machineNotice: Boolean
        get() = screen?.machineNotice == true

    /**
     * Null without a stale shift; the opening time is shown in the shop's own date and time
     * formats.
     */
    val staleShiftText: String?
        get() = screen?.staleShift?.let {
            Words.t(
                "stale_shift", it.shift,
                PhpTime.php(it.openedAt, info.dateFormat, info.timeFormat),
            )
        }

    val cashCard: CashCard?
        get() = screen?.cashCard

    val canDrawer: Boolean
        get() = screen?.canDrawer == true

    companion object {
        const val CASH = "Cash"
        const val GIFT_CARD = "Gift Card"
    }
}
