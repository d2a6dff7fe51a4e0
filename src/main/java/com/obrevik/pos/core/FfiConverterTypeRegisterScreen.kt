/*
 * Converts a RegisterScreen value, a record of twenty-three fields, to and from a byte buffer by
 * handing each field to its own converter in one fixed order. Nested records, lists and optional
 * values are delegated to their converters, and layout uses the one-based Int form from
 * FfiConverterTypeRegisterLayout. read, allocationSize and write all list the fields in the same
 * sequence, and any field that is added or moved has to change in all three.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeRegisterScreen: FfiConverterRustBuffer<RegisterScreen> {
    override fun read(buf: ByteBuffer): RegisterScreen {
        // Each read consumes bytes from buf's current position, so these arguments rely on Kotlin
        // evaluating named arguments in the order written here, not in the order of the
        // constructor's parameters.
        return RegisterScreen(
            cashCard = FfiConverterOptionalTypeCashCard.read(buf),
            mode = FfiConverterTypeSaleMode.read(buf),
            modes = FfiConverterSequenceTypeModeOption.read(buf),
            branches = FfiConverterSequenceTypeBranch.read(buf),
            branch = FfiConverterLong.read(buf),
            paymentTypes = FfiConverterSequenceTypePaymentOption.read(buf),
            canChangePrice = FfiConverterBoolean.read(buf),
            canTakings = FfiConverterBoolean.read(buf),
            canDrawer = FfiConverterBoolean.read(buf),
            canNewItem = FfiConverterBoolean.read(buf),
            canNewCustomer = FfiConverterBoolean.read(buf),
            invoiceEnabled = FfiConverterBoolean.read(buf),
            printAfterSale = FfiConverterBoolean.read(buf),
            stockNames = FfiConverterSequenceTypeBranch.read(buf),
            machine = FfiConverterOptionalTypeMachineName.read(buf),
            machineNotice = FfiConverterBoolean.read(buf),
            machineCanSet = FfiConverterBoolean.read(buf),
            layout = FfiConverterTypeRegisterLayout.read(buf),
            modeLabelKey = FfiConverterString.read(buf),
            customerRequiredKey = FfiConverterString.read(buf),
            customer = FfiConverterOptionalTypeCustomerPanel.read(buf),
            comment = FfiConverterString.read(buf),
            staleShift = FfiConverterOptionalTypeStaleShift.read(buf),
        )
    }

    /**
     * Sums the size of every field that write emits, including the four bytes of layout. The
     * sequences and optionals add whatever their own converters report for their current contents.
     */
    override fun allocationSize(value: RegisterScreen) = (
            FfiConverterOptionalTypeCashCard.allocationSize(value.cashCard) +
            FfiConverterTypeSaleMode.allocationSize(value.mode) +
            FfiConverterSequenceTypeModeOption.allocationSize(value.modes) +
            FfiConverterSequenceTypeBranch.allocationSize(value.branches) +
            FfiConverterLong.allocationSize(value.branch) +
            FfiConverterSequenceTypePaymentOption.allocationSize(value.paymentTypes) +
            FfiConverterBoolean.allocationSize(value.canChangePrice) +
            FfiConverterBoolean.allocationSize(value.canTakings) +
            FfiConverterBoolean.allocationSize(value.canDrawer) +
            FfiConverterBoolean.allocationSize(value.canNewItem) +
            FfiConverterBoolean.allocationSize(value.canNewCustomer) +
            FfiConverterBoolean.allocationSize(value.invoiceEnabled) +
            FfiConverterBoolean.allocationSize(value.printAfterSale) +
            FfiConverterSequenceTypeBranch.allocationSize(value.stockNames) +
            FfiConverterOptionalTypeMachineName.allocationSize(value.machine) +
            FfiConverterBoolean.allocationSize(value.machineNotice) +
            FfiConverterBoolean.allocationSize(value.machineCanSet) +
            FfiConverterTypeRegisterLayout.allocationSize(value.layout) +
            FfiConverterString.allocationSize(value.modeLabelKey) +
            FfiConverterString.allocationSize(value.customerRequiredKey) +
            FfiConverterOptionalTypeCustomerPanel.allocationSize(value.customer) +
            FfiConverterString.allocationSize(value.comment) +
            FfiConverterOptionalTypeStaleShift.allocationSize(value.staleShift)
    )

    override fun write(value: RegisterScreen, buf: ByteBuffer) {
        FfiConverterOptionalTypeCashCard.write(value.cashCard, buf)
        FfiConverterTypeSaleMode.write(value.mode, buf)
        FfiConverterSequenceTypeModeOption.write(value.modes, buf)
        // branches and stockNames share the Branch list converter but sit far apart in the order,
        // so each must be read and written at its own position.
        FfiConverterSequenceTypeBranch.write(value.branches, buf)
        FfiConverterLong.write(value.branch, buf)
        FfiConverterSequenceTypePaymentOption.write(value.paymentTypes, buf)
        // Seven Boolean flags follow in a row, from canChangePrice to printAfterSale. Their order
        // must match read, because a swap would not fail but would silently exchange flag values.
        FfiConverterBoolean.write(value.canChangePrice, buf)
        FfiConverterBoolean.write(value.canTakings, buf)
        FfiConverterBoolean.write(value.canDrawer, buf)
        FfiConverterBoolean.write(value.canNewItem, buf)
        FfiConverterBoolean.write(value.canNewCustomer, buf)
        FfiConverterBoolean.write(value.invoiceEnabled, buf)
        FfiConverterBoolean.write(value.printAfterSale, buf)
        FfiConverterSequenceTypeBranch.write(value.stockNames, buf)
        FfiConverterOptionalTypeMachineName.write(value.machine, buf)
        FfiConverterBoolean.write(value.machineNotice, buf)
        FfiConverterBoolean.write(value.machineCanSet, buf)
        FfiConverterTypeRegisterLayout.write(value.layout, buf)
        FfiConverterString.write(value.modeLabelKey, buf)
        FfiConverterString.write(value.customerRequiredKey, buf)
        FfiConverterOptionalTypeCustomerPanel.write(value.customer, buf)
        FfiConverterString.write(value.comment, buf)
        // staleShift is the last field, so read finishes here. Any field added after it must also
        // be appended in read and allocationSize.
        FfiConverterOptionalTypeStaleShift.write(value.staleShift, buf)
    }
}
