package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Maps PosException to and from a byte buffer as a 4-byte variant tag followed by that variant's
 * fields. The tags run from 1 to 24 and must match the numbering used by the code on the other
 * side of the buffer. Renumbering a variant, or inserting one in the middle, makes every later
 * error decode as the wrong kind.
 */
public object FfiConverterTypePosError : FfiConverterRustBuffer<PosException> {
    /**
     * Reads the tag, then exactly the fields that write puts after it, in the same order. A tag
     * outside 1..24 means the buffer and this converter disagree, so it throws rather than guess.
     * By then getInt has already moved the buffer past the 4 tag bytes.
     */
    override fun read(buf: ByteBuffer): PosException = when(buf.getInt()) {
            1 -> PosException.WrongPassword()
            2 -> PosException.SignInExpired()
            3 -> PosException.ClockBehind()
            // The person id follows the tag directly. Tag 4 here must match the 4 that write puts
            // for NotOnThisDevice.
            4 -> PosException.NotOnThisDevice(FfiConverterLong.read(buf))
            5 -> PosException.PasswordNeeded()
            6 -> PosException.KeyChangeUnfinished()
            7 -> PosException.WrongKey()
            8 -> PosException.VaultDamaged(FfiConverterString.read(buf))
            9 -> PosException.AlreadySetUp(FfiConverterString.read(buf))
            10 -> PosException.NotSetUp(FfiConverterString.read(buf))
            11 -> PosException.Files(FfiConverterString.read(buf))
            12 -> PosException.Busy()
            13 -> PosException.Refused(FfiConverterString.read(buf))
            14 -> PosException.Number(FfiConverterString.read(buf))
            15 -> PosException.Database(FfiConverterString.read(buf))
            16 -> PosException.Invalid(FfiConverterString.read(buf))
            17 -> PosException.NotAllowed(FfiConverterString.read(buf))
            18 -> PosException.Internal(FfiConverterString.read(buf))
            // The module string comes before the boolean. Nothing in the buffer marks where one
            // field ends, so write and allocationSize must keep the same order.
            19 -> PosException.NoPermission(FfiConverterString.read(buf), FfiConverterBoolean.read(buf))
            20 -> PosException.NoBranch(FfiConverterBoolean.read(buf))
            21 -> PosException.NoLocation(FfiConverterString.read(buf))
            22 -> PosException.UseVoid()
            // The Long comes before the string. Swapping them in read or write alone misreads both
            // values.
            23 -> PosException.HeldByAnother(FfiConverterLong.read(buf), FfiConverterString.read(buf))
            24 -> PosException.Forbidden(FfiConverterString.read(buf))
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }

    /**
     * Must return exactly the number of bytes write puts for the same value. Otherwise the buffer
     * sized from it is either too small or left with unread trailing bytes. Each case is 4 bytes
     * for the tag plus each field's own size. A tag-only variant such as Busy is 4 bytes, and
     * NotOnThisDevice is 4 plus FfiConverterLong's size for the person id. This when has no else
     * branch, so a new PosException variant will not compile until it has a case here.
     */
    override fun allocationSize(value: PosException): ULong = when(value) {
        is PosException.WrongPassword -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is PosException.SignInExpired -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is PosException.ClockBehind -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is PosException.NotOnThisDevice -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterLong.allocationSize(value.personId)
        )
        is PosException.PasswordNeeded -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is PosException.KeyChangeUnfinished -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is PosException.WrongKey -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is PosException.VaultDamaged -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.detail)
        )
        is PosException.AlreadySetUp -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.detail)
        )
        is PosException.NotSetUp -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.detail)
        )
        is PosException.Files -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.detail)
        )
        is PosException.Busy -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is PosException.Refused -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.detail)
        )
        is PosException.Number -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.detail)
        )
        is PosException.Database -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.detail)
        )
        is PosException.Invalid -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.detail)
        )
        is PosException.NotAllowed -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.detail)
        )
        is PosException.Internal -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.detail)
        )
        is PosException.NoPermission -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.module)
            + FfiConverterBoolean.allocationSize(value.canGrantSelf)
        )
        is PosException.NoBranch -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterBoolean.allocationSize(value.canSet)
        )
        is PosException.NoLocation -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.module)
        )
        is PosException.UseVoid -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is PosException.HeldByAnother -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterLong.allocationSize(value.saleId)
            + FfiConverterString.allocationSize(value.key)
        )
        is PosException.Forbidden -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.key)
        )
    }

    /**
     * Each case writes the same tag number that read maps back to that variant, then the fields in
     * the order read consumes them. A variant added here also needs a matching tag in read and a
     * size in allocationSize.
     */
    override fun write(value: PosException, buf: ByteBuffer) {
        when(value) {
            is PosException.WrongPassword -> {
                buf.putInt(1)
                Unit
            }
            is PosException.SignInExpired -> {
                buf.putInt(2)
                Unit
            }
            is PosException.ClockBehind -> {
                buf.putInt(3)
                Unit
            }
            is PosException.NotOnThisDevice -> {
                buf.putInt(4)
                FfiConverterLong.write(value.personId, buf)
                Unit
            }
            is PosException.PasswordNeeded -> {
                buf.putInt(5)
                Unit
            }
            is PosException.KeyChangeUnfinished -> {
                buf.putInt(6)
                Unit
            }
            is PosException.WrongKey -> {
                buf.putInt(7)
                Unit
            }
            is PosException.VaultDamaged -> {
                buf.putInt(8)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is PosException.AlreadySetUp -> {
                buf.putInt(9)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is PosException.NotSetUp -> {
                buf.putInt(10)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is PosException.Files -> {
                buf.putInt(11)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is PosException.Busy -> {
                buf.putInt(12)
                Unit
            }
            is PosException.Refused -> {
                buf.putInt(13)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is PosException.Number -> {
                buf.putInt(14)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is PosException.Database -> {
                buf.putInt(15)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is PosException.Invalid -> {
                buf.putInt(16)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is PosException.NotAllowed -> {
                buf.putInt(17)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is PosException.Internal -> {
                buf.putInt(18)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is PosException.NoPermission -> {
                buf.putInt(19)
                FfiConverterString.write(value.module, buf)
                FfiConverterBoolean.write(value.canGrantSelf, buf)
                Unit
            }
            is PosException.NoBranch -> {
                buf.putInt(20)
                FfiConverterBoolean.write(value.canSet, buf)
                Unit
            }
            is PosException.NoLocation -> {
                buf.putInt(21)
                FfiConverterString.write(value.module, buf)
                Unit
            }
            is PosException.UseVoid -> {
                buf.putInt(22)
                Unit
            }
            is PosException.HeldByAnother -> {
                buf.putInt(23)
                FfiConverterLong.write(value.saleId, buf)
                FfiConverterString.write(value.key, buf)
                Unit
            }
            is PosException.Forbidden -> {
                buf.putInt(24)
                FfiConverterString.write(value.key, buf)
                Unit
            }
        }
    }
}
