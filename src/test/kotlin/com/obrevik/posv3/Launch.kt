package com.obrevik.posv3

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (see README): runs MainActivity under Robolectric until its first page shows, saves
 * the screen to target/screen.png and prints its texts. Signs nobody in. Run by name only.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Launch {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Opening the shop runs off the main thread; the launch curtain wipes away once it is open.
        val curtain = hasText(Words.t("loading")) or hasText(Words.t("loading_slow"))
        app.waitUntil(120_000) {
            app.onAllNodes(curtain).fetchSemanticsNodes().isEmpty() &&
                app.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        app.waitForIdle()
        val file = File("target/screen.png").absoluteFile
        file.parentFile.mkdirs()
        // Drawn straight from the window: Robolectric draws no frames of its own for a capture.
        val window = app.activity.window.decorView
        val image = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        app.runOnUiThread { window.draw(Canvas(image)) }
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to $file. It shows:")
        texts(app.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)) +
            node.children.flatMap { texts(it) }
}
