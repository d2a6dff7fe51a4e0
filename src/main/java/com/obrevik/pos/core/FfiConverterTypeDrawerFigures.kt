/*
 * Converts a DrawerFigures record to and from a ByteBuffer by handing each of its sixteen fields,
 * one after another, to the converter for that field's type. read pulls the values back in one
 * fixed sequence and passes them by position to the DrawerFigures constructor. allocationSize adds
 * up what each field will take, and write emits the fields in the same sequence. The bytes carry
 * no field names, so all three methods must list the fields in the same order with the same
 * converters; otherwise every field after the first mismatch is decoded from the wrong bytes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDrawerFigures: FfiConverterRustBuffer<DrawerFigures> {
  /**
   * Arguments are positional, so each read must line up with the constructor parameter at the same
   * position; for example the sixth value read, a Boolean, fills the sixth parameter, just as
   * write emits walletLine sixth.
   */
  override fun read(buf: ByteBuffer): DrawerFigures {
    return DrawerFigures(
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterTypeVerdict.read(buf),
      FfiConverterOptionalTypeGcashFigures.read(buf),
      FfiConverterSequenceTypePaymentTotal.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterString.read(buf),
      FfiConverterSequenceTypeCashMoveLine.read(buf),
    )
  }

  /**
   * Sums the per-field sizes so that a buffer big enough for write can be sized before any byte is
   * written. Each field's size must come from the same converter that write uses for it.
   */
  override fun allocationSize(value: DrawerFigures) = (
      FfiConverterString.allocationSize(value.`openingText`) +
      FfiConverterString.allocationSize(value.`cashSalesText`) +
      FfiConverterString.allocationSize(value.`cashRefundsText`) +
      FfiConverterString.allocationSize(value.`transferText`) +
      FfiConverterString.allocationSize(value.`cashExpensesText`) +
      FfiConverterBoolean.allocationSize(value.`walletLine`) +
      FfiConverterString.allocationSize(value.`walletCashText`) +
      FfiConverterString.allocationSize(value.`expectedText`) +
      FfiConverterOptionalString.allocationSize(value.`countedText`) +
      FfiConverterTypeVerdict.allocationSize(value.`verdict`) +
      FfiConverterOptionalTypeGcashFigures.allocationSize(value.`gcash`) +
      FfiConverterSequenceTypePaymentTotal.allocationSize(value.`other`) +
      FfiConverterBoolean.allocationSize(value.`transferLine`) +
      FfiConverterBoolean.allocationSize(value.`movesLine`) +
      FfiConverterString.allocationSize(value.`cashMovesText`) +
      FfiConverterSequenceTypeCashMoveLine.allocationSize(value.`moves`)
  )

  /**
   * countedText and gcash go through optional converters, and other and moves go through sequence
   * converters, so an absent value or a list of any length is encoded by those converters rather
   * than here.
   */
  override fun write(value: DrawerFigures, buf: ByteBuffer) {
    FfiConverterString.write(value.`openingText`, buf)
    FfiConverterString.write(value.`cashSalesText`, buf)
    FfiConverterString.write(value.`cashRefundsText`, buf)
    FfiConverterString.write(value.`transferText`, buf)
    FfiConverterString.write(value.`cashExpensesText`, buf)
    FfiConverterBoolean.write(value.`walletLine`, buf)
    FfiConverterString.write(value.`walletCashText`, buf)
    FfiConverterString.write(value.`expectedText`, buf)
    FfiConverterOptionalString.write(value.`countedText`, buf)
    FfiConverterTypeVerdict.write(value.`verdict`, buf)
    FfiConverterOptionalTypeGcashFigures.write(value.`gcash`, buf)
    FfiConverterSequenceTypePaymentTotal.write(value.`other`, buf)
    FfiConverterBoolean.write(value.`transferLine`, buf)
    FfiConverterBoolean.write(value.`movesLine`, buf)
    FfiConverterString.write(value.`cashMovesText`, buf)
    FfiConverterSequenceTypeCashMoveLine.write(value.`moves`, buf)
  }
}
