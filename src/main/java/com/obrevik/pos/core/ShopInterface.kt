/*
 * Declares the operations the UI calls on a running shop: reading settings and device details,
 * checking modules and limits, opening one session object per screen area, loading test data, and
 * exchanging sync and web-pass data. The interface holds no state, so every call goes to an
 * implementation. Times come in two forms: freeExport, limits, openReceiving and openRegister take
 * now as a String, while the sync methods and webPassRequest take a Long.
 */
package com.obrevik.pos.core

/** The running shop as the UI consumes it. */
interface ShopInterface {
    fun allowOffline(personId: Long, password: String, signedInAt: Long)

    fun attributesShown(): Boolean

    fun birMachineId(): Long?

    fun device(): DeviceInfo

    fun edition(): String

    fun editsModules(): Boolean

    fun file(): String

    fun freeExport(now: String, chunkRows: UInt): FreeExport

    fun hasModule(moduleId: String): Boolean

    fun info(): ShopInfo

    fun limits(now: String): Limits

    fun loadTestMachine()

    fun loadTestShop()

    fun loadTestVatExempt()

    fun mayOpenActivityLog(): Boolean

    fun menu(group: String): List<MenuModule>

    fun officeTiles(): List<String>

    fun openActivityLog(): ActivityLogSession

    fun openAttributes(): AttributesSession

    fun openCashups(): CashupsSession

    fun openCustomers(): CustomersSession

    fun openDevices(): DevicesSession

    fun openEmployees(): EmployeesSession

    fun openExpenseCategories(): ExpenseCategoriesSession

    fun openExpenses(): ExpensesSession

    fun openGiftcards(): GiftcardsSession

    fun openHome(): HomeSession

    fun openItemKits(): ItemKitsSession

    fun openItems(): ItemsSession

    fun openNotices(): NoticesSession

    fun openPhones(): PhonesSession

    fun openReadings(): ReadingsSession

    fun openReceiving(now: String): ReceivingSession

    fun openRefer(): ReferSession

    fun openRegister(now: String): RegisterSession

    fun openReports(): ReportsSession

    fun openSettings(): SettingsSession

    fun openSuppliers(): SuppliersSession

    fun openTaxes(): TaxesSession

    fun openTimesheet(): TimesheetSession

    fun openTraining(): TrainingSession

    fun personId(): Long

    /**
     * Takes a status code and a body as plain values, so the caller makes the request and passes
     * in only its result.
     */
    fun readWebPass(status: UShort, body: String): WebPass

    fun registerViewChoice(): RegisterViewChoice

    fun saleLocation(): Long

    fun setDevice(device: DeviceInfo)

    fun setRegisterView(view: String): RegisterViewSaved

    fun setTestReceiptTemplate(template: String)

    fun syncHasUnlockKey(): Boolean

    fun syncImportCopy(gzFile: String, manifest: CopyManifest, deviceId: Long, now: Long): CopyImported

    fun syncPersonHeader(now: Long): String

    /**
     * Has the same status, body and now shape as syncPushAnswer, with the status as a UShort.
     */
    fun syncPullAnswer(status: UShort, body: String, now: Long): PullResult

    fun syncPullQuery(limit: UInt): String

    fun syncPushAnswer(status: UShort, body: String, now: Long): PushResult

    /**
     * maxOps here and limit in syncPullQuery are UInt, so a caller cannot pass a negative cap.
     */
    fun syncPushBatch(maxOps: UInt): PushBatch

    fun syncSetPersonToken(personId: Long, token: String, expiresAt: Long)

    fun syncSetUnlockKey(unlockKey: ByteArray)

    fun syncStatus(now: Long): SyncStatus

    fun webPassRequest(page: String, unixNow: Long): OfficeRequest

    /**
     * The empty companion object lets extension functions be declared on ShopInterface.Companion
     * and called through the interface name.
     */
    companion object
}
