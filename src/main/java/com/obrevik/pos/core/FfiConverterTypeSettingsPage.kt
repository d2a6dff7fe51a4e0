/*
 * Turns a SettingsPage, a record of twenty-two fields, into bytes and back by handing each field
 * to its own converter in a fixed order. The fields include strings and booleans, optional
 * sub-records such as checks, rows and machines, and lists such as sections, archived entries and
 * info parts, all sharing one buffer. allocationSize sums the per-field sizes in the same order
 * that write emits the fields. read must consume the fields in write's order for the page to come
 * back intact.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsPage : FfiConverterRustBuffer<SettingsPage> {
    /**
     * The calls run top to bottom in argument order, so this argument list doubles as the layout.
     * A missing or extra entry would leave every later field reading another field's bytes.
     */
    override fun read(buf: ByteBuffer): SettingsPage = SettingsPage(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterOptionalTypeSettingsChecks.read(buf),
        FfiConverterSequenceTypeSettingsSection.read(buf),
        FfiConverterString.read(buf),
        FfiConverterOptionalTypeSettingsRows.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterSequenceTypeSettingsArchived.read(buf),
        FfiConverterSequenceTypeSettingsArchiveConfirm.read(buf),
        FfiConverterOptionalTypeSettingsSpots.read(buf),
        FfiConverterOptionalTypeSettingsMachines.read(buf),
        FfiConverterOptionalTypeSettingsSwitch.read(buf),
        FfiConverterOptionalTypeSettingsWallets.read(buf),
        FfiConverterOptionalTypeSettingsWalletFees.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterSequenceTypeSettingsInfoPart.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterString.read(buf),
    )

    /**
     * Totals all twenty-two field sizes. The string and sequence terms grow with their content, so
     * the result varies from page to page.
     */
    override fun allocationSize(value: SettingsPage) = (
            FfiConverterString.allocationSize(value.tab) +
            FfiConverterString.allocationSize(value.sub) +
            FfiConverterString.allocationSize(value.title) +
            FfiConverterString.allocationSize(value.requiredNote) +
            FfiConverterOptionalTypeSettingsChecks.allocationSize(value.checks) +
            FfiConverterSequenceTypeSettingsSection.allocationSize(value.sections) +
            FfiConverterString.allocationSize(value.submit) +
            FfiConverterOptionalTypeSettingsRows.allocationSize(value.rows) +
            FfiConverterString.allocationSize(value.archivedTitle) +
            FfiConverterString.allocationSize(value.archivedIntro) +
            FfiConverterSequenceTypeSettingsArchived.allocationSize(value.archived) +
            FfiConverterSequenceTypeSettingsArchiveConfirm.allocationSize(value.archiveConfirms) +
            FfiConverterOptionalTypeSettingsSpots.allocationSize(value.spots) +
            FfiConverterOptionalTypeSettingsMachines.allocationSize(value.machines) +
            FfiConverterOptionalTypeSettingsSwitch.allocationSize(value.switch) +
            FfiConverterOptionalTypeSettingsWallets.allocationSize(value.wallets) +
            FfiConverterOptionalTypeSettingsWalletFees.allocationSize(value.fees) +
            FfiConverterString.allocationSize(value.webNote) +
            FfiConverterString.allocationSize(value.web) +
            FfiConverterSequenceTypeSettingsInfoPart.allocationSize(value.info) +
            FfiConverterBoolean.allocationSize(value.readOnly) +
            FfiConverterString.allocationSize(value.readOnlyNote)
    )

    /**
     * Uses the same order as read: tab first and readOnlyNote last, with the optional blocks from
     * spots through fees placed between archiveConfirms and webNote.
     */
    override fun write(value: SettingsPage, buf: ByteBuffer) {
        FfiConverterString.write(value.tab, buf)
        FfiConverterString.write(value.sub, buf)
        FfiConverterString.write(value.title, buf)
        FfiConverterString.write(value.requiredNote, buf)
        FfiConverterOptionalTypeSettingsChecks.write(value.checks, buf)
        FfiConverterSequenceTypeSettingsSection.write(value.sections, buf)
        FfiConverterString.write(value.submit, buf)
        FfiConverterOptionalTypeSettingsRows.write(value.rows, buf)
        FfiConverterString.write(value.archivedTitle, buf)
        FfiConverterString.write(value.archivedIntro, buf)
        FfiConverterSequenceTypeSettingsArchived.write(value.archived, buf)
        FfiConverterSequenceTypeSettingsArchiveConfirm.write(value.archiveConfirms, buf)
        FfiConverterOptionalTypeSettingsSpots.write(value.spots, buf)
        FfiConverterOptionalTypeSettingsMachines.write(value.machines, buf)
        FfiConverterOptionalTypeSettingsSwitch.write(value.switch, buf)
        FfiConverterOptionalTypeSettingsWallets.write(value.wallets, buf)
        FfiConverterOptionalTypeSettingsWalletFees.write(value.fees, buf)
        FfiConverterString.write(value.webNote, buf)
        FfiConverterString.write(value.web, buf)
        FfiConverterSequenceTypeSettingsInfoPart.write(value.info, buf)
        // readOnly and its note travel as separate fields, so nothing here stops a page from
        // carrying a note while readOnly is false.
        FfiConverterBoolean.write(value.readOnly, buf)
        FfiConverterString.write(value.readOnlyNote, buf)
    }
}
