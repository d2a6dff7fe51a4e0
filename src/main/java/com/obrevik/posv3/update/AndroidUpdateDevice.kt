/*
 * Implements UpdateDevice on Android by reading the version and signing-certificate digests of the
 * running app or of an APK file, reporting whether install requests are allowed, and streaming an
 * APK into a PackageInstaller session. installed and inspect both go through facts, so digests
 * compare the same way on every SDK level. install returns once the session is committed; the
 * outcome arrives later as a broadcast to Updates.Installed.
 */
package com.obrevik.posv3.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import java.io.File
import java.security.MessageDigest

class AndroidUpdateDevice(private val context: Context) : UpdateDevice {
    /**
     * API 28+ exposes signingInfo only with GET_SIGNING_CERTIFICATES; older levels fill the legacy
     * signatures field instead, and facts reads whichever one was requested.
     */
    private val signatureFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        PackageManager.GET_SIGNING_CERTIFICATES
    } else {
        @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
    }

    override val sdk: Int
        get() = Build.VERSION.SDK_INT

    override fun installed(): ApkFacts =
        facts(context.packageManager.getPackageInfo(context.packageName, signatureFlag))

    /**
     * Yields null when the file cannot be parsed as a package archive.
     */
    override fun inspect(file: File): ApkFacts? =
        context.packageManager.getPackageArchiveInfo(file.path, signatureFlag)?.let(::facts)

    override fun canInstall(): Boolean =
        context.packageManager.canRequestPackageInstalls()

    override fun install(file: File) {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(context.packageName)
        // The declared size matches the byte count written at openWrite.
        params.setSize(file.length())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From API 31, asks to update without a confirmation prompt.
            params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
        }
        // The session id is also the PendingIntent request code, so each session's callback stays
        // distinct.
        val session = installer.createSession(params)
        try {
            installer.openSession(session).use { active ->
                active.openWrite("RadiancePos.apk", 0, file.length()).use { out ->
                    file.inputStream().use { input -> input.copyTo(out, 1 shl 20) }
                    // Flushes the copied bytes, written in 1 MiB (1 shl 20) chunks, to storage
                    // before commit.
                    active.fsync(out)
                }
                val result = Intent(context, Updates.Installed::class.java).setPackage(context.packageName)
                // FLAG_MUTABLE lets the installer attach its status extras to the broadcast.
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                active.commit(PendingIntent.getBroadcast(context, session, result, flags).intentSender)
            }
        } catch (e: Exception) {
            // Abandon errors are swallowed so the original exception is the one rethrown.
            runCatching { installer.abandonSession(session) }
            throw e
        }
    }

    private fun facts(p: PackageInfo): ApkFacts {
        // Example: with one signer B rotated from A, signers holds B's digest and lineage holds
        // A's and B's; converting to sets drops repeats.
        val (signers, lineage) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val info = p.signingInfo
            val current = info?.apkContentsSigners?.toList().orEmpty()
            // With a single signer, its rotation history is prepended to the current signers.
            val full = if (info == null || info.hasMultipleSigners()) current
            else info.signingCertificateHistory?.toList().orEmpty() + current
            current to full
        } else {
            @Suppress("DEPRECATION") val sigs = p.signatures?.toList().orEmpty()
            sigs to sigs
        }
        // Before API 28, the int versionCode is widened to Long.
        val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) p.longVersionCode else {
            @Suppress("DEPRECATION") p.versionCode.toLong()
        }
        return ApkFacts(
            p.packageName, code, p.versionName.orEmpty(),
            signers.map { it.digest() }.toSet(), lineage.map { it.digest() }.toSet(),
        )
    }

    // Lowercase hex SHA-256 of the signing certificate.
    private fun Signature.digest(): String =
        MessageDigest.getInstance("SHA-256").digest(toByteArray())
            .joinToString("") { "%02x".format(it) }
}
