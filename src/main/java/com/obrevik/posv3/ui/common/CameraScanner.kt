/*
 * Scans codes with the camera through a button that opens a scanner dialog. CameraScanButton owns
 * the permission state: it checks the grant, launches the system request, sorts a refusal into
 * Denied or Blocked by the rationale flag, and rechecks on each resume. CameraScanner only renders
 * the CameraAccess it is handed and reports back through onAsk and onSettings. It keeps the torch,
 * torch-availability and failure state, builds one picture composable, and passes it to
 * PhoneScanner or TabletScanner depending on screen width. The picture shows the reader's
 * viewfinder under ViewfinderFrame only while access is Allowed and no failure was reported, and a
 * CameraMessage otherwise.
 */
package com.obrevik.posv3.ui.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FlashlightOff
import androidx.compose.material.icons.filled.FlashlightOn
import androidx.compose.material.icons.filled.NoPhotography
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand

/**
 * The [CodeReader] the camera scanners use; a composition may provide another.
 */
val LocalCodeReader = staticCompositionLocalOf<CodeReader> { CameraCodeReader }

/**
 * Whether the current [CodeReader] can run on this device, remembered per reader
 * and context.
 */
@Composable
fun rememberCameraAvailable(): Boolean {
    val reader = LocalCodeReader.current
    val context = LocalContext.current
    // Keyed on both values, so the check runs again when a different reader is provided or the
    // context changes, but not on every recomposition.
    return remember(reader, context) { reader.available(context) }
}

/**
 * Asks the system for the current grant each time it is called, so callers see changes made
 * outside the app, such as in the system settings.
 */
private fun granted(context: Context) =
    ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED

private fun Context.activity(): Activity? {
    var base: Context = this
    // Unwraps ContextWrapper layers until an Activity is found. If a layer is neither an Activity
    // nor a wrapper, the function returns null, and the rationale check in the permission callback
    // then counts as false.
    while (base !is Activity) base = (base as? ContextWrapper)?.baseContext ?: return null
    return base
}

private fun openSettings(context: Context) {
    // Opens this app's page in the system settings; a failure to start it is ignored.
    runCatching {
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that is not an Activity.
        context.startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.packageName, null),
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

/**
 * A camera icon that opens [CameraScanner], asking for the system camera
 * permission first when it is not granted yet.
 *
 * Draws nothing where [rememberCameraAvailable] reports no camera.
 *
 * [enabled] greys the icon out. [tag] is the icon's test tag; the scanner it
 * opens is tagged `<tag>Scanner`.
 */
@Composable
fun CameraScanButton(
    onCode: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tag: String = "CameraScan",
) {
    // This early return comes before any state or launcher is remembered, so on a device without a
    // camera the button leaves no state behind.
    if (!rememberCameraAvailable()) return

    val context = LocalContext.current
    // A successful read is confirmed with a haptic pulse.
    val feedback = LocalHapticFeedback.current
    // The callback may change on recomposition; the decoded value must meet the
    // newest one, not the one the sheet opened with.
    val currentOnCode by rememberUpdatedState(onCode)
    // While true, the scanner dialog is composed. It is cleared by a decoded value or by closing
    // the dialog, and both of those remove the dialog's remembered state with it.
    var scanning by remember { mutableStateOf(false) }
    var access by remember {
        // Starts as Asking when the permission is missing, even before any request has been made.
        // The dialog then shows the asking message until the request's result arrives.
        mutableStateOf(if (granted(context)) CameraAccess.Allowed else CameraAccess.Asking)
    }

    // Only the rationale tells the two refusals apart: with it the permission can
    // still be asked again, without it only the system settings can grant it.
    val request = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        val rationale = context.activity()?.let {
            // The rationale flag needs an Activity, which is why the context is unwrapped first.
            ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.CAMERA)
        } ?: false
        // A grant always wins. A refusal with a rationale becomes Denied, where asking again is
        // still offered; a refusal without one becomes Blocked, where only the settings button is
        // shown.
        access = when {
            granted -> CameraAccess.Allowed
            rationale -> CameraAccess.Denied
            else -> CameraAccess.Blocked
        }
    }

    // A permission request that cannot be launched counts as a blocked camera.
    fun askNow() {
        // Asking is set before the launch, so the dialog shows the asking message while the system
        // prompt is up.
        access = CameraAccess.Asking
        // If launch throws, for example because no component can handle the request, the state
        // falls to Blocked and the dialog offers only the settings.
        runCatching { request.launch(Manifest.permission.CAMERA) }
            .onFailure { access = CameraAccess.Blocked }
    }

    // Returning from the system settings may have granted the permission.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // This only moves the state up to Allowed. A refusal made elsewhere while the app was
        // paused leaves the state as it was.
        if (granted(context)) access = CameraAccess.Allowed
    }

    // The scanner opens on every click, whatever the permission state. The dialog itself shows the
    // viewfinder or the message that fits the state.
    IconButton(
        onClick = {
            scanning = true
            if (granted(context)) {
                // Refreshes the state even if it was Denied or Blocked, since the permission may
                // have been granted outside the app.
                access = CameraAccess.Allowed
            } else if (access != CameraAccess.Allowed) {
                // A repeated click while Denied or Blocked asks again. When the system will not
                // show its prompt, the callback's missing rationale keeps the state at Blocked.
                askNow()
            }
        },
        modifier = modifier.testTag(tag),
        enabled = enabled,
    ) {
        // No content description is set on this icon.
        Icon(Icons.Filled.CameraAlt, contentDescription = null)
    }

    // The scanner gets the latest access on each recomposition, so a permission result arriving
    // while it is open swaps the message for the viewfinder.
    if (scanning) {
        // The dialog's onCode closes it before the haptic pulse and the caller's callback, so one
        // decode leads to one callback, and the caller sees the dialog already closing.
        CameraScanner(
            access = access,
            onAsk = ::askNow,
            onSettings = { openSettings(context) },
            onCode = { value ->
                scanning = false
                feedback.performHapticFeedback(HapticFeedbackType.Confirm)
                currentOnCode(value)
            },
            onClose = { scanning = false },
            tag = "${tag}Scanner",
        )
    }
}

/**
 * The scanner dialog in two shapes: full screen below [tabletFrom], a framed
 * sheet with the picture, the torch and the close action from there on.
 */
@Composable
fun CameraScanner(
    access: CameraAccess,
    onAsk: () -> Unit,
    onSettings: () -> Unit,
    onCode: (String) -> Unit,
    onClose: () -> Unit,
    tag: String = "CameraScanner",
) {
    // Read from the configuration, so a rotation or resize that crosses tabletFrom switches
    // between the phone and tablet shapes.
    val compact = LocalConfiguration.current.screenWidthDp.dp < tabletFrom
    val reader = LocalCodeReader.current
    // The torch starts off each time the dialog opens, because this state is remembered inside the
    // dialog's composition.
    var torch by remember { mutableStateOf(false) }
    // Reported by the viewfinder: whether its camera has a torch to switch.
    var hasTorch by remember { mutableStateOf(false) }
    // Set once the viewfinder reports that the camera could not be opened.
    var failed by remember { mutableStateOf(false) }
    // Decides the dark, live styling of the picture and whether the torch control may appear at
    // all. A failure therefore removes the torch as well as the viewfinder.
    val scanning = access == CameraAccess.Allowed && !failed

    // The viewfinder, or the message that stands in for it.
    val picture: @Composable (Modifier) -> Unit = { m ->
        Box(
            modifier = m
                .background(if (scanning) Color.Black else MaterialTheme.colorScheme.surfaceContainerHighest)
                .testTag("${tag}Picture"),
            contentAlignment = Alignment.Center,
        ) {
            // Failure is checked first, so a camera that failed to open keeps showing the failure
            // message even while access is Allowed.
            when {
                failed -> CameraMessage(
                    Icons.Filled.NoPhotography,
                    Words.t("camera_failed_title"),
                    Words.t("camera_failed"),
                    "${tag}Failed",
                )

                // The viewfinder is composed only in this branch, so the camera runs only while
                // permission is held and no failure has been reported.
                access == CameraAccess.Allowed -> {
                    // The reader reports torch availability through the first lambda and an open
                    // failure through the second. The failure lambda sets failed, which moves the
                    // picture to the failure branch on the next composition.
                    reader.Viewfinder(torch, { hasTorch = it }, onCode, { failed = true }, Modifier.fillMaxSize())
                    // The frame is drawn after the viewfinder in the same Box, so it lies on top
                    // of the camera picture.
                    ViewfinderFrame(Words.t("camera_hint"), Modifier.fillMaxSize().testTag("${tag}Frame"))
                }

                // Shown both before the first request and while the system prompt is open.
                access == CameraAccess.Asking -> CameraMessage(
                    Icons.Filled.CameraAlt,
                    Words.t("camera_scan"),
                    Words.t("camera_asking"),
                    "${tag}Asking",
                )

                else -> CameraMessage(
                    Icons.Filled.NoPhotography,
                    Words.t("camera_off_title"),
                    Words.t(if (access == CameraAccess.Denied) "camera_denied" else "camera_blocked"),
                    "${tag}Refused",
                ) {
                    // Denied offers asking again and the settings, with asking as the main button.
                    // Blocked offers only the settings, as its main button.
                    if (access == CameraAccess.Denied) {
                        Button(onAsk, Modifier.testTag("${tag}Allow")) { Text(Words.t("camera_allow")) }
                        FilledTonalButton(onSettings, Modifier.testTag("${tag}Settings")) {
                            Text(Words.t("camera_settings"))
                        }
                    } else
                        Button(onSettings, Modifier.testTag("${tag}Settings")) {
                            Text(Words.t("camera_settings"))
                        }
                }
            }
        }
    }

    // Dismissing the dialog by back press or an outside tap goes through onClose, just like the
    // close buttons.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = !compact),
    ) {
        if (compact) {
            // Only the phone shape is told whether the viewfinder is live, because it restyles its
            // background, top bar and system bar icons to match.
            PhoneScanner(
                live = scanning,
                light = scanning && hasTorch,
                torch = torch,
                onTorch = { torch = it },
                onClose = onClose,
                tag = tag,
                picture = picture,
            )
        } else {
            TabletScanner(
                light = scanning && hasTorch,
                torch = torch,
                onTorch = { torch = it },
                onClose = onClose,
                tag = tag,
                picture = picture,
            )
        }
    }
}

/**
 * The compact shape: the picture fills the screen and a top bar with the close
 * action and, where there is one, the torch floats over it. The system bar icons
 * stay light over the live viewfinder and follow the brand otherwise.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PhoneScanner(
    live: Boolean,
    light: Boolean,
    torch: Boolean,
    onTorch: (Boolean) -> Unit,
    onClose: () -> Unit,
    tag: String,
    picture: @Composable (Modifier) -> Unit,
) {
    val view = LocalView.current
    // A value of false asks for light bar icons. Over the live black viewfinder the icons are
    // always light; otherwise, a dark brand also gives light icons and a light brand gives dark
    // ones.
    val lightBars = if (live) false else !LocalBrand.current.dark
    // SideEffect runs after every successful composition, so the bar appearance follows live and
    // the brand as they change.
    SideEffect {
        // Inside a Dialog, the composing view's parent provides the dialog's own window, which is
        // where the bar appearance is set. If no such window is found, both settings are skipped.
        val controller = (view.parent as? DialogWindowProvider)?.window?.let {
            WindowCompat.getInsetsController(it, view)
        }
        controller?.isAppearanceLightStatusBars = lightBars
        controller?.isAppearanceLightNavigationBars = lightBars
    }

    val scheme = MaterialTheme.colorScheme
    // The surface colour shows around the picture only in the message states, where the picture
    // uses the same surfaceContainerHighest colour.
    Surface(
        modifier = Modifier.fillMaxSize().testTag(tag),
        color = if (live) Color.Black else scheme.surfaceContainerHighest,
        contentColor = if (live) Color.White else scheme.onSurface,
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The picture comes first in the Box, so the top bar is drawn over it rather than
            // pushing it down.
            picture(Modifier.fillMaxSize())
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onClose, modifier = Modifier.testTag("${tag}Close")) {
                        Icon(Icons.Filled.Close, contentDescription = null)
                    }
                },
                actions = { if (light) TorchIcon(torch, onTorch, tag) },
                windowInsets = WindowInsets.statusBars,
                colors = if (live) {
                    // A translucent black bar with white icons keeps the controls readable over
                    // the camera picture.
                    TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Black.copy(alpha = 0.45f),
                        navigationIconContentColor = Color.White,
                        titleContentColor = Color.White,
                        actionIconContentColor = Color.White,
                    )
                } else {
                    TopAppBarDefaults.topAppBarColors(containerColor = scheme.surfaceContainerHighest)
                },
            )
        }
    }
}

/** The tablet shape: a framed sheet with the picture, the torch and the close action below it. */
@Composable
private fun TabletScanner(
    light: Boolean,
    torch: Boolean,
    onTorch: (Boolean) -> Unit,
    onClose: () -> Unit,
    tag: String,
    picture: @Composable (Modifier) -> Unit,
) {
    // For example, an 800dp wide screen gives min(600, 752) = 600dp, and a 620dp screen gives
    // 572dp.
    val width = LocalConfiguration.current.screenWidthDp
    // At most 600dp wide, leaving 24dp on each side of the screen.
    Surface(
        modifier = Modifier
            .safeDrawingPadding()
            .width(minOf(600.dp, (width - 48).dp))
            .testTag(tag),
        shape = MaterialTheme.shapes.extraLarge,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        // The sheet is laid out top to bottom: a title row, then the picture, then a row of
        // actions.
        Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Icon(
                    Icons.Filled.CameraAlt,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.width(16.dp))
                Text(
                    Words.t("camera_scan"),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.headlineSmall,
                )
            }
            // The same 16dp gap sits above and below the picture.
            Spacer(Modifier.size(16.dp))
            // A 4:3 picture clipped to the large shape.
            picture(Modifier.fillMaxWidth().aspectRatio(4f / 3f).clip(MaterialTheme.shapes.large))
            Spacer(Modifier.size(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The torch button is composed only when the viewfinder is live and has reported a
                // torch. Its icon and label name the action a tap will take, not the torch's
                // current state.
                if (light) FilledTonalButton(
                    onClick = { onTorch(!torch) },
                    modifier = Modifier.testTag("${tag}Torch"),
                ) {
                    ButtonWords(
                        if (torch) Icons.Filled.FlashlightOff else Icons.Filled.FlashlightOn,
                        Words.t(if (torch) "camera_light_off" else "camera_light_on"),
                    )
                }
                // The weighted spacer pushes the close button to the row's end, whether or not the
                // torch button is present.
                Spacer(Modifier.weight(1f))
                TextButton(onClick = onClose, modifier = Modifier.testTag("${tag}Close")) {
                    Text(Words.t("camera_close"))
                }
            }
        }
    }
}

/** The torch toggle of the compact shape's top bar. */
@Composable
private fun TorchIcon(
    torch: Boolean,
    onTorch: (Boolean) -> Unit,
    tag: String,
) {
    // Each tap sends the opposite of the current value. The caller must feed the new value back in
    // through torch for the icon to change.
    IconButton(onClick = { onTorch(!torch) }, modifier = Modifier.testTag("${tag}Torch")) {
        Icon(
            if (torch) Icons.Filled.FlashlightOff else Icons.Filled.FlashlightOn,
            contentDescription = Words.t(if (torch) "camera_light_off" else "camera_light_on"),
        )
    }
}

/**
 * A dimmed scrim around a centred rounded aperture, with corner brackets and a
 * hint below it.
 */
@Composable
private fun ViewfinderFrame(hint: String, modifier: Modifier) {
    // The aperture is 80% of the width up to 360dp, 0.62 times as tall but at most
    // half the height, and centred vertically.
    BoxWithConstraints(modifier) {
        // For example, a 400 by 800dp box gives frameWidth 320dp and frameHeight min(198.4, 400) =
        // 198.4dp, and top comes to (800 - 198.4) / 2 = 300.8dp.
        val frameWidth = minOf(maxWidth * 0.8f, 360.dp)
        val frameHeight = minOf(frameWidth * 0.62f, maxHeight * 0.5f)
        val top = (maxHeight - frameHeight) / 2f
        Canvas(Modifier.fillMaxSize()) {
            val width = frameWidth.toPx()
            val height = frameHeight.toPx()
            // The aperture is centred horizontally from the canvas's own pixel width, while its
            // vertical position comes from the dp value computed above, converted to pixels.
            val left = (size.width - width) / 2f
            val topPx = top.toPx()
            val rect = Rect(Offset(left, topPx), Size(width, height))
            val radius = 20.dp.toPx()

            // Even-odd fill leaves the aperture out of the scrim.
            val scrim = Path().apply {
                // Because the rounded rectangle lies inside the full rectangle, even-odd filling
                // leaves the aperture unpainted. This keeps the camera picture undimmed inside it.
                fillType = PathFillType.EvenOdd
                addRect(Rect(Offset.Zero, size))
                addRoundRect(RoundRect(rect, CornerRadius(radius, radius)))
            }
            drawPath(scrim, Color.Black.copy(alpha = 0.5f))

            // Hairline outline of the aperture.
            drawRoundRect(
                Color.White.copy(alpha = 0.35f),
                rect.topLeft,
                rect.size,
                CornerRadius(radius, radius),
                Stroke(1.dp.toPx()),
            )

            // Corner brackets, each drawn from one arm round the corner to the other.
            val arm = 32.dp.toPx()
            // Each corner arc is traced inside a square whose side is twice the radius, so the
            // brackets follow the aperture's rounded corners.
            val corner = 2f * radius
            val path = Path().apply {
                moveTo(rect.left, rect.top + arm); lineTo(rect.left, rect.top + radius)
                // With forceMoveTo set to false, the arc joins the line drawn before it. Starting
                // at 180 degrees and sweeping 90 traces the top-left corner; the other corners
                // start at 270, 0 and 90 degrees.
                arcTo(Rect(rect.left, rect.top, rect.left + corner, rect.top + corner), 180f, 90f, false)
                lineTo(rect.left + arm, rect.top)
                moveTo(rect.right - arm, rect.top); lineTo(rect.right - radius, rect.top)
                arcTo(Rect(rect.right - corner, rect.top, rect.right, rect.top + corner), 270f, 90f, false)
                lineTo(rect.right, rect.top + arm)
                moveTo(rect.right, rect.bottom - arm); lineTo(rect.right, rect.bottom - radius)
                arcTo(Rect(rect.right - corner, rect.bottom - corner, rect.right, rect.bottom), 0f, 90f, false)
                lineTo(rect.right - arm, rect.bottom)
                moveTo(rect.left + arm, rect.bottom); lineTo(rect.left + radius, rect.bottom)
                arcTo(Rect(rect.left, rect.bottom - corner, rect.left + corner, rect.bottom), 90f, 90f, false)
                lineTo(rect.left, rect.bottom - arm)
            }
            // Round caps soften the ends of the 4dp bracket arms; each arm reaches 32dp from its
            // corner.
            drawPath(path, Color.White, style = Stroke(4.dp.toPx(), cap = StrokeCap.Round))
        }
        // The hint sits 20dp below the aperture.
        Surface(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = top + frameHeight + 20.dp)
                .widthIn(max = maxWidth - 32.dp),
            shape = CircleShape,
            color = Color.Black.copy(alpha = 0.6f),
            contentColor = Color.White,
        ) {
            // With the numbers above, the hint's top sits at 300.8 + 198.4 + 20 = 519.2dp. Its
            // width is capped at the box width less 32dp.
            Text(
                hint,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Shows a centred card with an icon, a title and a body, standing in for the viewfinder when the
 * camera cannot show a picture. The optional actions are stacked below the body in their own
 * column.
 */
@Composable
private fun CameraMessage(
    icon: ImageVector,
    title: String,
    body: String,
    tag: String,
    actions: (@Composable () -> Unit)? = null,
) {
    val scheme = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier.padding(24.dp).widthIn(max = 440.dp).testTag(tag),
        shape = MaterialTheme.shapes.extraLarge,
        color = scheme.surfaceContainerHigh,
        contentColor = scheme.onSurface,
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(40.dp), tint = scheme.primary)
            Text(title, style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
            Text(body, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
            // Only the refusal messages pass actions. The failure and asking messages show text
            // alone.
            if (actions != null) Column(
                modifier = Modifier.padding(top = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { actions() }
        }
    }
}
