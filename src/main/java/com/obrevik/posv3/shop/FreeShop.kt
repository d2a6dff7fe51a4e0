package com.obrevik.posv3.shop

import com.obrevik.pos.core.Device
import com.obrevik.pos.core.FieldError
import com.obrevik.pos.core.PosException
import com.obrevik.pos.core.deviceIsSetUp
import com.obrevik.pos.core.freePasswordCheck
import com.obrevik.pos.core.freeStartCheck
import java.io.File

/** Where the free plan's one device lives: `free-shop/` under the app's files. */
class FreeShop(val folder: File) {
    val file: String get() = File(folder, "shop.sqlite").absolutePath

    /** True once the one device exists — from then on, open it instead of setting it up. */
    fun ready(): Boolean = deviceIsSetUp(file)

    /**
     * Checks the names untrimmed; create trims the shop and branch names.
     */
    fun check(start: FreeStart): List<FieldError> = freeStartCheck(
        start.shopName, start.owner, start.password, start.repeatPassword,
        start.branchName, start.language,
    )

    /** Create THE device and return it open, with its recovery code. */
    fun create(start: FreeStart): Made {
        // Create needs the folder, and one that already exists is fine.
        folder.mkdirs()
        val device = Device.createStandalone(
            folder.absolutePath, start.shopName.trim(), start.owner, start.password,
            start.branchName.trim(), start.language, ShopClock.unixNow(),
        )
        // A null code becomes empty, so Made.code may be "".
        val code = device.takeRecoveryCode().orEmpty()
        // Remember the owner's name and username for this file.
        PeopleList.remember(file, OWNER, start.ownerName, start.username.trim())
        // Server is null and free is true, so testShop is false.
        return Made(OpenDevice(file, device, server = null, free = true), code)
    }

    fun checkPassword(password: String, repeat: String): List<FieldError> =
        freePasswordCheck(password, repeat)

    /** Reset the one password with the recovery code. Replaces the code. */
    @Throws(PosException::class)
    fun recover(code: String, newPassword: String): Made {
        // Throws PosException when recovery fails. The returned code replaces the one used.
        val device = Device.recoverStandalone(
            folder.absolutePath, code, newPassword, ShopClock.unixNow(),
        )
        return Made(OpenDevice(file, device, server = null, free = true), device.takeRecoveryCode() .orEmpty())
    }

    /** What [create] and [recover] produce: the open device and its next recovery code. */
    class Made(val device: OpenDevice, val code: String)

    companion object {
        /** The owner's person id on a free device. */
        const val OWNER = 2L

        fun of(filesDir: File) = FreeShop(File(filesDir, "free-shop"))
    }
}
