package com.obrevik.posv3.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import com.obrevik.posv3.BuildConfig
import java.io.File

/**
 * The one [Updater] of this process and the Android pieces around it: where it keeps its
 * settings and downloads, the installer's answer, the network and the install permission.
 */
object Updates {
    @Volatile private var updater: Updater? = null

    /** The process-wide updater, made on first use from the application context, so no
     *  activity is held by it. */
    fun of(context: Context): Updater = updater ?: synchronized(this) {
        updater ?: context.applicationContext.let { app ->
            val prefs = app.getSharedPreferences("updates", Context.MODE_PRIVATE)
            Updater(
                // The "manifest" setting points the app at another update server (stubs/updates).
                prefs.getString("manifest", null) ?: BuildConfig.UPDATE_MANIFEST,
                AndroidUpdateDevice(app),
                prefs,
                File(app.filesDir, "updates"),
            ).also { updater = it }
        }
    }

    /** Whether the active network is metered, so the prompt warns before a download. */
    fun metered(context: Context): Boolean =
        context.getSystemService(ConnectivityManager::class.java)?.isActiveNetworkMetered ?: false

    /** The settings page where installing from this app is allowed. */
    fun allowIntent(context: Context): Intent =
        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** Receives the package installer's status for the session [AndroidUpdateDevice.install] committed. */
    class Installed : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val updater = of(context)
            when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                    // The system wants the user to confirm: show its screen.
                    @Suppress("DEPRECATION")
                    val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                    if (confirm != null) context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    updater.installAnswer(Updater.InstallAnswer.ASK)
                }
                PackageInstaller.STATUS_SUCCESS -> updater.installAnswer(Updater.InstallAnswer.DONE)
                PackageInstaller.STATUS_FAILURE_ABORTED -> updater.installAnswer(Updater.InstallAnswer.ABORTED)
                else -> updater.installAnswer(
                    Updater.InstallAnswer.FAILED,
                    intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE),
                )
            }
        }
    }
}
