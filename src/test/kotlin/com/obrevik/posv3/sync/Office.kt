package com.obrevik.posv3.sync

import android.content.Context
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.sync.OfficeTrust
import com.obrevik.posv3.shop.sync.PairedShop
import com.obrevik.posv3.shop.sync.ServerPairWork
import com.obrevik.posv3.shop.sync.SyncSettings
import java.nio.file.Files

/** The office stand-in (stubs/office) on 127.0.0.1; its first line names the link, certificate and a pairing code. */
class Office : AutoCloseable {
    private val process = ProcessBuilder(
        "${System.getProperty("java.home")}/bin/java", "stubs/office/Office.java", "0",
        Files.createTempDirectory("office").toString(),
    ).redirectErrorStream(true).start()
    private val out = process.inputStream.bufferedReader()
    private val first = out.readLine().split(" ")
    val link = first[1]
    val code = first[3]

    init {
        System.setProperty(OfficeTrust.SETTING, first[2])
    }

    /** A command on the stand-in's input, and its one-line answer. */
    fun ask(command: String): String {
        process.outputStream.write("$command\n".toByteArray())
        process.outputStream.flush()
        return out.readLine()
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }

    /** A device paired with this office, signed in as its owner and copied down, as the pair page does it. */
    suspend fun paired(context: Context): Session {
        val shop = PairedShop.of(context.filesDir)
        shop.save(SyncSettings(shopLink = link, shopName = SHOP))
        val work = ServerPairWork(context, shop)
        check(work.pair(code).ok)
        val ana = work.signIn("ana", "ana-pass-1")
        work.download(ana, "ana-pass-1") {}
        return work.startSelling(ana, "ana-pass-1")
    }

    companion object {
        const val SHOP = "Sampaguita Store"
    }
}
