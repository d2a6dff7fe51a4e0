package com.obrevik.posv3.ui.activitylog

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.obrevik.pos.core.ActivityCsv
import com.obrevik.posv3.Words
import java.io.File

/**
 * Hands a prepared activity log to the system share sheet.
 *
 * `:core` produces the text and a file name only ([com.obrevik.pos.core.ActivityCsv]). This
 * file decides where the file is written and shares it through a `FileProvider` URI.
 */
object CsvShare {

    /** Where the prepared file is written, inside the app's cache folder. */
    private const val EXPORT_FOLDER = "exports"

    /** The `<package name>.files` authority of the `FileProvider`. */
    fun authority(context: Context): String = context.packageName + ".files"

    /** The cache file for [csv], named after the last path segment of its file name. */
    fun file(context: Context, csv: ActivityCsv): File {
        val folder = File(context.cacheDir, EXPORT_FOLDER).apply { mkdirs() }
        // Only the text after the last '/' or '\' is kept, so the file always lands directly in
        // the exports folder; an empty result falls back to "activity-log.csv".
        val name = csv.fileName.substringAfterLast('/').substringAfterLast('\\').ifEmpty { "activity-log.csv" }
        return File(folder, name)
    }

    /** Writes the UTF-8 CSV and opens the share sheet on it. */
    fun share(context: Context, csv: ActivityCsv) {
        val file = file(context, csv)
        // Overwrites any earlier export with the same name.
        file.writeText(csv.text, Charsets.UTF_8)

        // getUriForFile throws if the file lies outside the paths the provider registered under
        // this authority serves.
        val uri = FileProvider.getUriForFile(context, authority(context), file)
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/csv")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, file.name)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        val chooser = Intent
            .createChooser(send, Words.t("al_csv_share"))
            .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        context.startActivity(chooser)
    }
}
