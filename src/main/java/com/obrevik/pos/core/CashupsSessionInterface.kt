package com.obrevik.pos.core

/**
 * Entry point for the cashups hub, its shift windows and the cashup records.
 */
interface CashupsSessionInterface {
    /** Everything fixed about the hub. */
    fun screen(now: String): CashupsScreen

    /** The hub's today view for the current branch. */
    fun today(now: String): CashupsToday

    /** Switches the hub to another branch and returns its today view. */
    fun chooseBranch(locationId: Long, now: String): CashupsToday

    /** One page of the cashup list. */
    fun list(query: CashupsQuery, now: String): CashupsList

    fun drawer(now: String): DrawerResult

    fun drawerSave(fields: DrawerMoveFields, now: String): DrawerResult

    /**
     * Voiding takes the move's id and a reason; like drawer and drawerSave, it answers with a
     * DrawerResult.
     */
    fun drawerVoid(moveId: Long, reason: String, now: String): DrawerResult

    /**
     * The opening amount is passed as a String, not a number.
     */
    fun openShift(amount: String, now: String): OpenShiftResult

    fun openingForm(now: String): OpeningForm

    /** The closing form of a shift; null [fields] opens it as the shop fills it in. */
    fun closingForm(cashupId: Long, fields: ClosingFields?, now: String): ClosingForm

    fun typed(cashupId: Long?, fields: CashupFields, now: String): CashupTyped

    fun form(cashupId: Long?, now: String): CashupFormResult

    fun save(cashupId: Long?, fields: CashupFields, now: String): CashupSaved

    fun slip(cashupId: Long, now: String): CashupSlip

    /**
     * Takes the same ClosingFields as closingForm; a refusal returns that closing form to show
     * again.
     */
    fun closeShift(cashupId: Long, fields: ClosingFields, now: String): CloseShiftResult

    fun delete(cashupIds: List<Long>, now: String): CashupsDeleted

    fun restore(cashupIds: List<Long>, now: String): CashupsDeleted

    companion object
}
