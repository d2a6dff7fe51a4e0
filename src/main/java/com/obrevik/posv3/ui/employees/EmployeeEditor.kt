/*
 * Builds the Compose form for creating or editing an employee, either as a set of pages or as a
 * step-by-step wizard. EmployeeEditor reads an EmployeeEditorState and picks the title, the
 * confirm button and what Enter does. It then gives FormHost a lambda that draws one page per
 * index: info, sign-in, job, review or a permission group. Each section reads and writes fields
 * directly on that shared state object and shows per-field errors from state.error(key). In wizard
 * mode the state's wizardSteps holds the Continue handler registered during composition, and the
 * review page uses it to jump back to earlier pages.
 */
package com.obrevik.posv3.ui.employees

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.PermissionLabel
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormPair
import com.obrevik.posv3.ui.common.FormRadios
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.TextButton

/**
 * Most labels in this file resolve through this helper; a few strings call Words.t directly
 * instead.
 */
private fun localize(key: String): String = ModuleWords.l(key)

// The localized label of a permission when its key is known, else its fallback text.
internal fun labelOf(label: PermissionLabel): String =
  if (label.key.isNotEmpty() && Words.has(label.key)) localize(label.key) else label.fallback

// Maps a group's glyphicon name to a Material icon; unknown names get MoreHoriz.
internal fun iconOf(glyphicon: String): ImageVector = when (glyphicon) {
  "shopping-cart" -> Icons.Filled.ShoppingCart
  "pencil" -> Icons.Filled.Edit
  "cog" -> Icons.Filled.Settings
  "usd" -> Icons.Filled.Payments
  "home" -> Icons.Filled.Home
  "tags" -> Icons.Filled.Sell
  "user" -> Icons.Filled.Group
  "stats" -> Icons.Filled.BarChart
  else -> Icons.Filled.MoreHoriz
}

/**
 * The new / edit-employee form, shown in a [FormHost]. The form is "new" when it
 * has no person id. In wizard mode Continue walks the steps and only the review
 * step offers Save; otherwise the single button is Submit.
 */
@Composable
fun EmployeeEditor(
  e: EmployeeEditorState,
  open: Boolean,
  onSave: () -> Unit,
  /** Set as the wizard steps' Continue handler while the form is in wizard mode. */
  onNext: (Int) -> Unit,
  onClose: () -> Unit,
  onlineOnly: Boolean = false
) {
  // The form's mode comes from its data: a null personId means a new employee, and this flag also
  // decides the title, which fields are required and whether first-name focus is requested.
  val adding = e.form.personId == null
  val tablet = LocalTablet.current
  // The step model depends on whether the device is a tablet; FormHost and the review page both
  // read its current page.
  val wizard = e.steps(tablet)
  // SideEffect runs after every successful composition, so the handler on the shared wizardSteps
  // is refreshed each time. It is cleared to null whenever the form is not in wizard mode, so an
  // earlier wizard handler does not stay attached.
  SideEffect { e.wizardSteps.onNext = if (e.wizard) onNext else null }
  // Step 9 is the review page; Enter advances on every other wizard page.
  val onReview = e.wizard && wizard.current == 9
  // Passed to the text fields as their Enter action. On a wizard page before the review page it
  // calls wizard.pressNext(); on the review page, or outside wizard mode, it calls onSave()
  // directly.
  val enterAdvances: () -> Unit = {
    if (e.wizard && !onReview) wizard.pressNext() else onSave()
  }
  // The title names the employee being edited.
  val suffix = if (!adding && e.openedName.isNotEmpty()) ": ${e.openedName}" else ""
  // For example, when editing with a non-empty openedName, the localized "employees_update" title
  // gets ": " and the name appended. When adding, or when the name is empty, the bare localized
  // title is used.
  val heading = localize(if (adding) "employees_new" else "employees_update") + suffix
  val requiredMessage = localize("common_fields_required_message")
  // Handed to FormHost as the form-level validation result, alongside the per-field errors that
  // each section looks up through state.error.
  val validation = e.errors
  // No button when online-only, or on wizard pages before the review page.
  val confirm = when {
    // This branch is checked first, so online-only mode hides the button even on the review page.
    onlineOnly -> null
    // The button is disabled while e.saving is true, so a second tap cannot start another save
    // before the first finishes; its label says Save in the wizard and Submit otherwise.
    !e.wizard || onReview -> FormButton(
      label = if (e.wizard) localize("rpos_people_wiz_save") else localize("common_submit"),
      icon = Icons.Filled.Save,
      enabled = !e.saving,
      testTag = "EmployeeSave",
      onClick = { onSave() },
    )
    else -> null
  }
  // FormHost owns the page switching and calls the trailing lambda with the index of the page to
  // draw. The confirm button, which may be null, and the localized cancel label are passed through
  // unchanged.
  FormHost(
    open = open,
    title = heading,
    onClose = onClose,
    requiredMessage = requiredMessage,
    wizard = wizard,
    validation = validation,
    confirm = confirm,
    cancelLabel = Words.t("cancel"),
    testTag = "EmployeeForm",
  ) { index ->
    if (onlineOnly) {
      // This bar is drawn above whichever page is current, but it does not replace the page: the
      // fields below it are still rendered.
      InfoBar(
        tone = BarTone.Info,
        message = Words.t("employees_online_only"),
        fixWhere = Words.t("fix_employees_online_only"),
        testTag = "EmployeeOnlineOnly",
      )
    }
    // Pages 0..2 are Info/Sign-in/Job; later pages are the review page or permission groups.
    when {
      // Only the Info and Sign-in pages get the Enter-advances action; the Job page and the pages
      // after it are called without one.
      index == 0 -> InfoSection(e, adding, onEnter = enterAdvances)
      index == 1 -> SignInSection(e, adding, onEnter = enterAdvances)
      index == 2 -> JobSection(e)
      // In wizard mode page 9 is caught here first, so it never reaches the permission-group
      // lookup below.
      e.wizard && index == 9 -> ReviewSection(e)
      // On a phone outside wizard mode, every page from index 3 on shows the whole permissions
      // section. Otherwise page index maps to a group with an offset of three, so index 3 shows
      // GROUPS[0] and index 5 shows GROUPS[2].
      !tablet && !e.wizard -> PermissionsSection(e)
      else -> GroupSection(e, EmployeeEditorState.GROUPS[index - 3].first, showAll = false)
    }
  }
}

/**
 * The wizard's review page: one card per section with its title, a Change
 * button that jumps back to that section's page, and its values.
 */
@Composable
private fun ReviewSection(state: EmployeeEditorState) {
  // Brand colours distinguish real values (ink) from placeholders and labels (muted).
  val brand = LocalBrand.current
  // The same localized placeholder fills an empty value and a section that has neither pairs nor
  // items.
  val none = localize("rpos_people_wiz_none")
  FormNote(localize("rpos_people_wiz_review_lead"))
  // Each review section supplies a name used in test tags, a title, a page index in at, and either
  // label/value pairs or a list of items.
  state.review().forEach { section ->
    Surface(
      modifier = Modifier.fillMaxWidth().testTag("EmployeeReview_${section.name}"),
      shape = MaterialTheme.shapes.medium,
      color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
      Column(
        modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
      ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
          Text(
            section.title,
            modifier = Modifier.weight(1f).semantics { heading() },
            color = brand.ink,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
          )
          // Jumps the wizard to the page stored in section.at, so the user lands directly on the
          // page that holds those values.
          TextButton(
            onClick = { state.wizardSteps.show(section.at) },
            modifier = Modifier.testTag("EmployeeReviewChange_${section.name}"),
          ) {
            Text(localize("rpos_people_wiz_change"))
          }
        }
        // Only one form is shown per card. Pairs win over items, and a section with neither shows
        // the placeholder alone.
        if (section.pairs.isNotEmpty()) {
          // The row index goes into the test tag: the second pair of a section named N is tagged
          // EmployeeReviewValue_N_1.
          section.pairs.forEachIndexed { row, (label, value) ->
            Row(
              modifier = Modifier.padding(end = 8.dp),
              verticalAlignment = Alignment.Top,
            ) {
              // The 0.4 and 0.6 weights split the row 40/60 between label and value, so long
              // values wrap in their own column.
              Text(
                label,
                modifier = Modifier.weight(0.4f).padding(end = 12.dp),
                color = brand.muted,
                style = MaterialTheme.typography.bodyMedium,
              )
              // An empty value shows the placeholder in the muted colour rather than leaving a
              // blank cell.
              Text(
                text = value.ifEmpty { none },
                modifier = Modifier
                  .weight(0.6f)
                  .testTag("EmployeeReviewValue_${section.name}_$row"),
                color = if (value.isEmpty()) brand.muted else brand.ink,
                style = MaterialTheme.typography.bodyMedium,
              )
            }
          }
        } else if (section.items.isNotEmpty()) {
          section.items.forEachIndexed { row, item ->
            Row(verticalAlignment = Alignment.CenterVertically) {
              // The check mark has no content description because the item text beside it already
              // carries the meaning.
              Icon(
                Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.primary,
              )
              Spacer(Modifier.width(8.dp))
              Text(
                item,
                modifier = Modifier.testTag("EmployeeReviewItem_${section.name}_$row"),
                color = brand.ink,
                style = MaterialTheme.typography.bodyMedium,
              )
            }
          }
        } else {
          Text(
            none,
            modifier = Modifier.testTag("EmployeeReviewNone_${section.name}"),
            color = brand.muted,
            style = MaterialTheme.typography.bodyMedium,
          )
        }
      }
    }
  }
}

/** Info tab: names, gender, contact, address, comments. */
@Composable
private fun InfoSection(
  state: EmployeeEditorState,
  adding: Boolean,
  onEnter: () -> Unit,
) {
  // Remembered so that the same requester stays attached to the first-name field across
  // recompositions.
  val firstNameRequester = remember { FocusRequester() }
  // Row 1: first + last name, then gender.
  FormPair(
    { m ->
      FormText(
        label = ModuleWords.required(localize("common_first_name")),
        value = state.firstName,
        onChange = { state.firstName = it },
        modifier = m.focusRequester(firstNameRequester),
        error = state.error("first_name"),
        onEnter = onEnter,
        testTag = "EmployeeFirstName",
      )
    },
    { m ->
      FormText(
        label = ModuleWords.required(localize("common_last_name")),
        value = state.lastName,
        onChange = { state.lastName = it },
        modifier = m,
        error = state.error("last_name"),
        onEnter = onEnter,
        testTag = "EmployeeLastName",
      )
    },
  )
  // Each gender option keeps its value as the key and shows its localized labelKey; the current
  // selection and changes go through state.gender.
  FormRadios(
    label = localize("common_gender"),
    options = state.form.genders.map { Option(it.value, localize(it.labelKey)) },
    selected = state.gender,
    onSelect = { state.gender = it },
    tag = "EmployeeGender",
    error = state.error("gender"),
  )
  FormText(label = localize("common_email"), value = state.email,
    onChange = { state.email = it },
    error = state.error("email"), keyboard = KeyboardType.Email, onEnter = onEnter,
    testTag = "EmployeeEmail")
  FormText(label = localize("common_phone_number"), value = state.phone,
    onChange = { state.phone = it },
    error = state.error("phone_number"), keyboard = KeyboardType.Phone, onEnter = onEnter,
    testTag = "EmployeePhone")
  FormText(label = localize("common_address_1"), value = state.address1,
    onChange = { state.address1 = it },
    error = state.error("address_1"), onEnter = onEnter, testTag = "EmployeeAddress1")
  FormText(label = localize("common_address_2"), value = state.address2,
    onChange = { state.address2 = it },
    error = state.error("address_2"), onEnter = onEnter, testTag = "EmployeeAddress2")
  FormPair(
    { m ->
      FormText(
        label = localize("common_city"),
        value = state.city,
        onChange = { state.city = it },
        modifier = m,
        error = state.error("city"),
        onEnter = onEnter,
        testTag = "EmployeeCity",
      )
    },
    { m ->
      FormText(
        label = localize("common_state"),
        value = state.state,
        onChange = { state.state = it },
        modifier = m,
        error = state.error("state"),
        onEnter = onEnter,
        testTag = "EmployeeState",
      )
    },
  )
  FormPair(
    { m ->
      FormText(
        label = localize("common_zip"),
        value = state.zip,
        onChange = { state.zip = it },
        modifier = m,
        error = state.error("zip"),
        onEnter = onEnter,
        testTag = "EmployeeZip",
      )
    },
    { m ->
      FormText(
        label = localize("common_country"),
        value = state.country,
        onChange = { state.country = it },
        modifier = m,
        error = state.error("country"),
        onEnter = onEnter,
        testTag = "EmployeeCountry",
      )
    },
  )
  // Unlike the other text fields here, the four-line comments field is given no onEnter, so Enter
  // in it neither advances nor saves.
  FormText(label = localize("common_comments"), value = state.comments,
    onChange = { state.comments = it },
    error = state.error("comments"), lines = 4, testTag = "EmployeeComments")
  // Focus the first name once when adding.
  LaunchedEffect(adding) {
    // The flag lives on the state object rather than in this composable, so leaving the Info page
    // and coming back does not move focus again. runCatching swallows any exception from
    // requestFocus, such as when the requester is not attached yet.
    if (adding && !state.focused) {
      state.focused = true
      runCatching { firstNameRequester.requestFocus() }
    }
  }
}

/** Sign-in tab: username, password, repeat, language. */
@Composable
private fun SignInSection(
  state: EmployeeEditorState,
  adding: Boolean,
  onEnter: () -> Unit,
) {
  val form = state.form
  // When both flags are set, the support message is chosen over the locked one.
  if (form.support || form.locked) {
    InfoBar(
      tone = BarTone.Info,
      message = localize(if (form.support) "rpos_support_no_password" else "rpos_people_login_locked"),
      testTag = "EmployeeLoginLocked",
    )
  }
  // The passwords are required only when adding an employee.
  fun req(label: String) = if (adding) ModuleWords.required(label) else label
  // The username is required in both modes but cannot be edited while the login is locked.
  FormText(label = ModuleWords.required(localize("employees_username")), value = state.username,
    onChange = { state.username = it },
    error = state.error("username"), enabled = !form.locked,
    onEnter = onEnter, testTag = "EmployeeUsername")
  // A locked login has no password fields.
  if (!form.locked) {
    // When editing, a hint says the password may be left as is.
    val passwordHelp = if (adding) null else Words.t("em_password_keep")
    // Only the first password field gets the keep-password hint; the repeat field shows just its
    // error.
    PasswordField(req(localize("employees_password")), state.password, { state.password = it },
      state.error("password"), hint = passwordHelp, onDone = onEnter, testTag = "EmployeePassword")
    PasswordField(req(localize("employees_repeat_password")), state.repeatPassword,
      { state.repeatPassword = it }, state.error("repeat_password"),
      onDone = onEnter, testTag = "EmployeeRepeatPassword")
  }
  // A language with a labelKey is shown localized; one without a labelKey falls back to its raw
  // text.
  val options = form.languages.map { Option(it.value, if (it.labelKey.isNotEmpty()) localize(it.labelKey) else it.text) }
  FormChoice(label = localize("employees_language"), options = options, selected = state.language,
    onSelect = { state.language = it }, error = state.error("language"),
    testTag = "EmployeeLanguage")
  // The sign-in note is hidden together with the password fields when the login is locked.
  if (!form.locked) {
    FormNote(
      text = Words.t("em_signin_note"),
      modifier = Modifier.testTag("EmployeeSignInNote"),
    )
  }
}

/**
 * A password field with a custom show/hide button. The eye reveals or
 * conceals the value, keeping the actual typed password as the field value.
 */
@Composable
private fun PasswordField(
  label: String,
  value: String,
  onChange: (String) -> Unit,
  error: String?,
  hint: String? = null,
  onDone: () -> Unit,
  testTag: String,
) {
  // Each field keeps its own remembered flag, so the two password fields reveal independently, and
  // both start hidden.
  val reveal = remember { mutableStateOf(false) }
  // An error takes the supporting-text slot ahead of the hint, but only an error puts the field in
  // its error state. The field is single-line and its Done key calls onDone.
  OutlinedTextField(
    value = value,
    onValueChange = onChange,
    modifier = Modifier.fillMaxWidth().testTag(testTag),
    label = { Text(label, overflow = TextOverflow.Ellipsis, maxLines = 1) },
    trailingIcon = {
      IconButton(
        onClick = { reveal.value = !reveal.value },
        modifier = Modifier.testTag("${testTag}Show"),
      ) {
        // The icon and its spoken label name the action the tap will take: while the password is
        // revealed they show VisibilityOff and the hide text.
        Icon(
          if (reveal.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
          Words.t(if (reveal.value) "em_password_hide" else "em_password_show"),
        )
      }
    },
    supportingText = (error ?: hint)?.let { { Text(it) } },
    isError = error != null,
    visualTransformation = if (reveal.value) VisualTransformation.None else PasswordVisualTransformation(),
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
    keyboardActions = KeyboardActions(onDone = { onDone() }),
    singleLine = true,
  )
}
