package com.obrevik.posv3.ui.setup

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.Device
import com.obrevik.pos.core.PosException
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.FreeShop
import com.obrevik.posv3.shop.OpenDevice
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.problemOf
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Recovers a free shop from a recovery code and a new password.
class RecoverModel(
  private val shop: FreeShop,
  private var device: OpenDevice,
  private val scope: CoroutineScope,
  // Told which device to use again after a failed attempt.
  private val reopened: (OpenDevice) -> Unit,
) {
  // The device the recovery made.
  var made: OpenDevice? = null
    private set
  // Unlocked as the owner once recovery succeeded.
  private var session: Session? = null

  var code by mutableStateOf("")
  var password by mutableStateOf("")
  var repeat by mutableStateOf("")
  var errors by mutableStateOf<Map<String, String>>(emptyMap())
    private set
  var working by mutableStateOf(false)
    private set
  var problem by mutableStateOf<String?>(null)
    private set
  // Code of the recovered shop; once set, no further attempt is made.
  var newCode by mutableStateOf<String?>(null)
    private set

  fun typed(field: String) {
    if (field in errors) errors = errors - field
    problem = null
  }

  fun recover() {
    // Ignored while an attempt runs or once one succeeded.
    if (working || newCode != null) return

    // The form is checked before anything is touched.
    val wrong = buildMap {
      if (code.isBlank()) put("code", Words.t("free_code_needed"))
      // putIfAbsent keeps only the first complaint for each field, so later ones for the same
      // field are dropped.
      shop.checkPassword(password, repeat).forEach { putIfAbsent(it.field, fieldWords(it)) }
    }
    if (wrong.isNotEmpty()) {
      errors = wrong
      return
    }
    errors = emptyMap()
    problem = null
    working = true
    // Copied so that edits made while the attempt runs don't change what is sent.
    val typedCode = code
    val pw = password
    scope.launch {
      try {
        val done = withContext(Dispatchers.IO) {
          // The open device is closed before recovering and opened again if recovery fails.
          runCatching { device.device.close() }
          try {
            shop.recover(typedCode, pw)
          } catch (failure: Throwable) {
            // Replaces the closed device, so reopen() and any later attempt use the reopened one.
            device = OpenDevice(device.file, Device.open(device.file), free = true)
            throw failure
          }
        }
        made = done.device
        // The owner is the person with id 2 on the new device.
        val adminId = 2L
        // If no person has this id, first() throws and the general branch reports it; made is
        // already set then, so reopen() hands back the new device.
        val admin = withContext(Dispatchers.IO) { done.device.people() }.first { it.id == adminId }
        session = Session.unlock(done.device, admin, pw)
        // The fields are cleared only after the session unlocked with the copied password.
        password = ""
        repeat = ""
        code = ""
        newCode = done.code
      } catch (cancelled: CancellationException) {
        throw cancelled
      } catch (failure: PosException.Forbidden) {
        reopen()
        // The refusal's own text is used where one exists.
        errors = mapOf("code" to Words.t(if (Words.hasOwn(failure.key)) failure.key else "free_recovery_wrong"))
      } catch (_: PosException.Invalid) {
        reopen()
        errors = mapOf("password" to Words.t("free_password_refused"))
      } catch (failure: Throwable) {
        reopen()
        val complaint = problemOf(failure)
        // Blank parts are dropped: text "A" with an empty fix gives "A".
        problem = listOf(complaint.text, complaint.fix).filter { it.isNotBlank() }.joinToString(" ")
      } finally {
        working = false
      }
    }
  }

  // Hands back the device to use after a failed attempt.
  private fun reopen() = reopened(made ?: device)

  // Passes on the recovered device and session, if recovery succeeded.
  fun done(onRecovered: (OpenDevice, Session) -> Unit) {
    // Does nothing unless both the session and the recovered device are set.
    val now = session ?: return
    val freshly = made ?: return
    onRecovered(freshly, now)
  }
}
