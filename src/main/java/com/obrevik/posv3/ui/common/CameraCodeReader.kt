/*
 * Shows a live camera preview and reads barcodes and QR codes from it with ML Kit, reporting the
 * first usable value once. CameraX preview and analysis use cases are created once per composition
 * and bound to the current lifecycle owner after the camera provider resolves. Frames are analysed
 * on a single-thread executor. Setup failures go to onFailed, and flash availability goes to
 * onTorch. Disposal marks the session closed before it releases the camera, executor and scanner,
 * so late callbacks are dropped.
 */
package com.obrevik.posv3.ui.common

import android.content.Context
import android.content.pm.PackageManager
import android.util.Size
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

object CameraCodeReader : CodeReader {
    /**
     * This checks only the hardware feature for any camera, whichever way it faces; it does not
     * check camera permission.
     */
    override fun available(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    /**
     * The scanner builder takes one format plus varargs, so the scanner is built from this array's
     * first element and the rest; the array must not be empty.
     */
    private val formats = intArrayOf(Barcode.FORMAT_EAN_13, Barcode.FORMAT_EAN_8, Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E, Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_39, Barcode.FORMAT_QR_CODE)

    @Composable
    override fun Viewfinder(torch: Boolean, onTorch: (Boolean) -> Unit, onCode: (String) -> Unit, onFailed: () -> Unit, modifier: Modifier) {
        val context = LocalContext.current
        val owner = LocalLifecycleOwner.current
        // Latest callbacks, read from inside the long-lived effect below
        val latestOnCode by rememberUpdatedState(onCode)
        val latestOnTorch by rememberUpdatedState(onTorch)
        val latestOnFailed by rememberUpdatedState(onFailed)
        val ml = remember { Executors.newSingleThreadExecutor() }
        val scanner: BarcodeScanner = remember {
            val opt = BarcodeScannerOptions.Builder().setBarcodeFormats(formats.first(), *formats.copyOfRange(1, formats.size)).build()
            BarcodeScanning.getClient(opt)
        }
        val preview = remember { Preview.Builder().build() }
        // Keep-only-latest drops waiting frames while ML Kit is busy; the analysis aims for
        // 1280x720 and falls back to the closest higher, then lower, size.
        val analysis = remember { ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).setResolutionSelector(ResolutionSelector.Builder().setResolutionStrategy(ResolutionStrategy(Size(1280,720), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER)).build()).build() }
        var camera by remember { mutableStateOf<Camera?>(null) }

        DisposableEffect(Unit) {
            // `closed` silences callbacks that arrive after disposal; `accepted` uses
            // compareAndSet so only the first decoded value ever reaches onCode.
            val closed = AtomicBoolean(false)
            val accepted = AtomicBoolean(false)
            var provider: ProcessCameraProvider? = null
            analysis.setAnalyzer(ml) { imageProxy ->
                val media = imageProxy.image
                // Skipped frames must still be closed, or CameraX stops sending new ones.
                if (media == null || accepted.get() || closed.get()) { imageProxy.close(); return@setAnalyzer }
                val input = InputImage.fromMediaImage(media, imageProxy.imageInfo.rotationDegrees)
                // The frame is closed in the complete listener, after success or failure, so it
                // stays open while ML Kit reads it.
                scanner.process(input)
                    .addOnSuccessListener { barcodes ->
                        barcodes.firstNotNullOfOrNull { it.rawValue?.trim()?.takeIf(String::isNotEmpty) }
                            ?.takeIf { !closed.get() && accepted.compareAndSet(false,true) }?.let { latestOnCode(it) }
                    }
                    .addOnCompleteListener { imageProxy.close() }
            }
            val providerFuture = ProcessCameraProvider.getInstance(context)
            providerFuture.addListener({
                if (closed.get()) return@addListener
                // This is kept in the outer variable so onDispose can unbind the use cases.
                provider = runCatching { providerFuture.get() }.getOrNull()
                val ready = provider
                if (ready == null) { latestOnFailed(); return@addListener }
                // The back camera is tried first, then the front; a hasCamera error counts as no
                // camera.
                val selector = listOf(CameraSelector.DEFAULT_BACK_CAMERA, CameraSelector.DEFAULT_FRONT_CAMERA).firstOrNull { selector -> runCatching { ready.hasCamera(selector) }.getOrDefault(false) }
                if (selector == null) { latestOnFailed(); return@addListener }
                // On success, storing the camera triggers the torch effect below and reports
                // whether a flash exists.
                runCatching { ready.bindToLifecycle(owner, selector, preview, analysis) }
                    .onSuccess { bound -> camera = bound; latestOnTorch(bound.cameraInfo.hasFlashUnit()) }
                    .onFailure { latestOnFailed() }
            }, ContextCompat.getMainExecutor(context))
            // Setting closed first makes any in-flight analyzer or provider callback a no-op
            // before the resources go away.
            onDispose { closed.set(true); analysis.clearAnalyzer(); runCatching { provider?.unbind(preview, analysis) }; ml.shutdown(); scanner.close() }
        }
        // This reruns when the camera binds or the torch flag changes; it does nothing until a
        // camera is bound.
        LaunchedEffect(camera, torch) { camera?.cameraControl?.enableTorch(torch) }
        // The preview use case is attached to the view's surface only once, when the view is
        // created.
        AndroidView(modifier = modifier, factory = { factoryContext -> PreviewView(factoryContext).apply { preview.setSurfaceProvider(surfaceProvider) } })
    }
}
