/*
 * Renders the item-kit form inside the shared FormHost as three steps: kit number and name,
 * pricing and print options, then the component item lines. Every field reads from and writes
 * straight back to the one ItemKitEditorState, and the save button and Enter in single-line fields
 * both call onSave. The items step adds lines through a suggestion field, then lists them as a
 * dense table with column headers on tablets or as one card per line otherwise. Both layouts share
 * the reorder handle, the lift styling and the remove button, and a drag commits through
 * state.move. plusOne is a standalone helper that bumps a typed number by one.
 */
package com.obrevik.posv3.ui.itemkits

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.snap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.localBrand
import com.obrevik.posv3.ui.rememberReduceMotion
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormAmount
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormRadios
import com.obrevik.posv3.ui.common.FormSuggest
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.Reorder
import com.obrevik.posv3.ui.common.ReorderHandle
import com.obrevik.posv3.ui.common.localTablet
import com.obrevik.posv3.ui.common.rememberReorder
import com.obrevik.posv3.ui.common.reorderRow

import java.math.BigDecimal

/**
 * Width of the order column, used by both the table header and each table row, so the header stays
 * aligned with the cells below it.
 */
private val OrderWidth: Dp = 100.dp
/**
 * Horizontal padding shared by the header row and the table rows; changing only one of them shifts
 * the headers off their columns.
 */
private val TableInset: Dp = 8.dp
private fun localize(key: String): String = ModuleWords.l(key)

// Adds one to the leading number of the typed text; text without a readable number counts as zero.
fun plusOne(typed: String): String {
  // Trims leading whitespace, then matches an optional sign and either digits with an optional
  // fraction or a bare fraction such as ".5". For example, " 12.50kg" matches "12.50", "abc" has
  // no match and counts as zero, and runCatching turns any text BigDecimal rejects into zero.
  val number = Regex("^[+-]?(\\d+\\.?\\d*|\\.\\d+)").find(typed.trimStart())?.value
    ?.let { runCatching { BigDecimal(it) }.getOrNull() } ?: BigDecimal.ZERO
  // stripTrailingZeros can leave an exponent form, and toPlainString writes it back out in full.
  // For example, "12.50" becomes 13.50, then "13.5", and "99" becomes 100, stored as 1E+2, which
  // prints as "100".
  return number.add(BigDecimal.ONE).stripTrailingZeros().toPlainString()
}

// The item-kit form lives inside the shared form shell (FormHost), one section per step.
@Composable
fun ItemKitEditor(
  e: ItemKitEditorState,
  open: Boolean,
  // Item lookup for the add-item field.
  suggestItems: suspend (String) -> List<Option<Long>>,
  // Submits the form.
  onSave: () -> Unit,
  onClose: () -> Unit,
) {
  // A kit with no id yet is new; this flag picks the title key and decides which field takes first
  // focus.
  val newKit = e.form.itemKitId == null
  // The title adds ": name" only for an existing kit with a non-empty openedName. Step 0 maps to
  // the kit fields, step 1 to pricing, and any other index to the items step. Save stays disabled
  // while e.saving is true.
  FormHost(
    open = open,
    title = localize(if (newKit) "item_kits_new" else "item_kits_update") +
      if (!newKit && e.openedName.isNotEmpty()) ": ${e.openedName}" else "",
    onClose = onClose,
    subtitle = localize("common_fields_required_message"),
    steps = e.steps,
    errors = e.errors,
    save = FormButton(
      localize("common_submit"),
      Icons.Filled.Save,
      enabled = !e.saving,
      tag = "ItemKitSave",
      onClick = { onSave() },
    ),
    tag = "ItemKitForm",
  ) { step ->
    when (step) { 0 -> KitSection(e, newKit, onSave); 1 -> PriceSection(e, onSave); else -> ItemsSection(e, suggestItems) }
  }
}

// Focus contract (dialog open): a new kit focuses the kit name. Arms once per kit, guarded by
// the state's focused flag.
@Composable
private fun KitSection(state: ItemKitEditorState, newKit: Boolean, enter: () -> Unit) {
  // One requester is attached to just one field: the name for a new kit, the number otherwise. The
  // modifier choices in both FormText calls must stay mirror images.
  val first = remember { FocusRequester() }
  FormText(
    localize("item_kits_item_kit_number"), state.number, { state.number = it },
    Modifier.fillMaxWidth().then(if (newKit) Modifier else Modifier.focusRequester(first)), state.error("item_kit_number"),
    enter = enter, fieldTag = "ItemKitNumberBox",
  )
  FormText(
    ModuleWords.required(localize("item_kits_name")), state.name, { state.name = it },
    Modifier.fillMaxWidth().then(if (newKit) Modifier.focusRequester(first) else Modifier), state.error("name"),
    enter = enter, fieldTag = "ItemKitNameBox",
  )
  // The effect reruns when the kit id or newKit changes, but once state.focused is true any rerun
  // skips the request. runCatching keeps a focus request that fails, for example before the field
  // is attached, from throwing out of the effect.
  LaunchedEffect(state.form.itemKitId, newKit) {
    if (!state.focused) {
      state.focused = true
      if (newKit) runCatching { first.requestFocus() }
    }
  }
}

@Composable
private fun PriceSection(state: ItemKitEditorState, enter: () -> Unit) {
  // Option values are strings stored as-is in the state: "0" for percent and "1" for fixed. Error
  // lookups use the server-side keys such as "kit_discount_type", not the field names.
  FormRadios(
    localize("item_kits_discount_type"),
    listOf(Option("0", localize("item_kits_discount_percent")), Option("1", localize("item_kits_discount_fixed"))),
    state.discountType, { state.discountType = it }, error = state.error("kit_discount_type"), testTag = "KitDiscountType",
  )
  FormAmount(localize("item_kits_discount"), state.discount, { state.discount = it }, Modifier.width(260.dp), state.error("kit_discount"), enter = enter, fieldTag = "ItemKitDiscountBox")
  // Price option codes run "0" to "2". The "item_kits_kit_only" label is reused here for code "1"
  // and below for print code "2".
  FormRadios(
    localize("item_kits_price_option"), listOf(
      Option("0", localize("item_kits_kit_and_components")),
      Option("1", localize("item_kits_kit_only")),
      Option("2", localize("item_kits_kit_and_stock")),
    ), state.priceOption, { state.priceOption = it }, error = state.error("price_option"), testTag = "KitPriceOption",
  )
  FormRadios(
    localize("item_kits_print_option"), listOf(
      Option("0", localize("item_kits_all")),
      Option("1", localize("item_kits_priced_only")),
      Option("2", localize("item_kits_kit_only")),
    ), state.printOption, { state.printOption = it }, error = state.error("print_option"), testTag = "KitPrintOption",
  )
  // No enter action is passed here, unlike the single-line fields, so Enter in the four-line
  // description does not submit.
  FormText(localize("item_kits_description"), state.description, { state.description = it }, error = state.error("description"), minLines = 4, fieldTag = "ItemKitDescriptionBox")
}

// The line collection: a dense table with column headers on tablets, a compact card per line
// otherwise.
@Composable
private fun ItemsSection(state: ItemKitEditorState, suggestItems: suspend (String) -> List<Option<Long>>) {
  val brand = localBrand.current
  val dense = localTablet.current
  val reduce = rememberReduceMotion()
  // Reorder: the shared primitive works on the line item ids and commits through move().
  val lineGap = if (dense) 0.dp else 8.dp
  // The key list is re-read from state.lines through the lambda, so the reorder always sees the
  // current order.
  val reorder = rememberReorder(
    lineGap,
    { state.lines.map { it.itemId } },
    state::move,
  )
  // The typed query lives in state.adding, and a picked suggestion goes to state.added.
  FormSuggest(
    localize("item_kits_add_item"), state.adding, { state.adding = it }, suggestItems, state::added,
    noMatchMessage = { Words.t("kits_no_item_match", it) },
    placeholder = Words.t("kits_add_item_hint"),
    leadingIcon = Icons.Filled.Add,
    enter = true,
    fieldTag = "ItemKitAddItemBox",
  )
  // The ordering help appears only when there are at least two lines, since a single line has
  // nothing to reorder.
  if (state.lines.size > 1) FormNote(Words.t("kits_order_help"), Modifier.padding(horizontal = 4.dp).testTag("ItemKitOrderHelp"))
  // animateContentSize smooths the height change as lines are added or removed.
  Column(Modifier.fillMaxWidth().animateContentSize(Motion.enter(220)).testTag("ItemKitItems"), verticalArrangement = Arrangement.spacedBy(lineGap)) {
    if (dense) {
      Column(Modifier.padding(bottom = 4.dp)) {
        Row(
          Modifier.fillMaxWidth().padding(horizontal = TableInset, vertical = 4.dp),
          horizontalArrangement = Arrangement.spacedBy(8.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          Head(localize("common_delete"), Modifier.width(44.dp))
          Head(localize("item_kits_sequence"), Modifier.width(OrderWidth))
          Head(localize("item_kits_item"), Modifier.weight(1f))
          Head(localize("item_kits_quantity"), Modifier.width(112.dp), end = true)
        }
        HorizontalDivider(color = brand.line)
      }
    }
    // Item ids act as line identity for composition keys, the reorder, the held check and every
    // test tag, and the displayed place is 1-based. For example, index 0 shows as 1.
    state.lines.forEachIndexed { index, line ->
      key(line.itemId) {
        val held = reorder.held == line.itemId
        Box(modifier = Modifier.reorderRow(reorder, line.itemId, reduce)) {
          if (dense) TableLine(state, line, index + 1, reorder, held, reduce) else CardLine(state, line, index + 1, reorder, held, reduce)
        }
      }
    }
    // With no lines, only the empty note shows under the table header, or alone in card mode.
    if (state.lines.isEmpty()) FormNote(Words.t("kits_no_items"), Modifier.padding(horizontal = 4.dp).testTag("ItemKitNoItems"))
  }
}

@Composable
private fun Head(text: String, modifier: Modifier, end: Boolean = false) {
  // One line only, with end alignment used for the quantity header so it sits over the quantity
  // column.
  Text(
    text, modifier = modifier,
    color = localBrand.current.soft, fontWeight = FontWeight.SemiBold,
    textAlign = if (end) TextAlign.End else TextAlign.Start,
    maxLines = 1,
    style = MaterialTheme.typography.labelLarge
  )
}

// Per-line remove button: 44dp target, labelled «Delete: <line name>».
@Composable
private fun Trash(state: ItemKitEditorState, line: KitLine) {
  // Clicking removes the line through state.remove. The icon's description reads «Delete: <line
  // name>» so each button is told apart by screen readers.
  IconButton(
    onClick = { state.remove(line) }, modifier = Modifier.size(44.dp).testTag("KitItemRemove${line.itemId}"),
  ) {
    Icon(
      Icons.Filled.Delete, localize("common_delete") + ": " + line.name,
      tint = localBrand.current.soft,
    )
  }
}

// The order cell: the reorder handle and the line's 1-based position.
@Composable
private fun OrderCell(line: KitLine, place: Int, reorder: Reorder<Long>) {
  // The handle gets the line's name for its own labelling, and the circle's description gives the
  // place.
  Row(verticalAlignment = Alignment.CenterVertically) {
    ReorderHandle(reorder, line.itemId, line.name, tag = "KitItemHandle${line.itemId}")
    Surface(
      modifier = Modifier.size(28.dp).testTag("KitItemOrder${line.itemId}").semantics {
        contentDescription = localize("item_kits_sequence") + ": " + place
      },
      shape = CircleShape,
      color = MaterialTheme.colorScheme.secondaryContainer,
      contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
    ) { Box(contentAlignment = Alignment.Center) { Text("$place", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold) } }
  }
}

// The lift shared by both line shapes: the held line gets a raised fill and a shadow
// elevation; with reduced motion the change snaps instead of animating.
@Composable
private fun lifted(held: Boolean, reduce: Boolean): Pair<Color, Dp> {
  // Both values animate toward their target on every held change, or jump there at once when
  // reduce is true.
  val color = MaterialTheme.colorScheme
  // Table rows stay transparent when idle; cards keep a container fill.
  val idle = if (localTablet.current) Color.Transparent else color.surfaceContainerHigh
  // A held line always fills with surfaceContainerHighest; only the idle fill depends on the
  // layout.
  val fill by animateColorAsState(
    if (held) color.surfaceContainerHighest else idle,
    if (reduce) snap() else Motion.enter(150), label = "lift",
  )
  // The shadow rises to 6dp while held and falls back to 0dp on release.
  val elevation by animateDpAsState(
    if (held) 6.dp else 0.dp,
    if (reduce) snap() else Motion.enter(150), label = "shadow",
  )
  return fill to elevation
}

// Dense-table line: delete · order · item · quantity in one compact row.
@Composable
private fun TableLine(state: ItemKitEditorState, line: KitLine, place: Int, reorder: Reorder<Long>, held: Boolean, reduce: Boolean) {
  // Cell widths of 44dp, OrderWidth, the weighted name column and 112dp must match the Head widths
  // in ItemsSection, or the headers drift off their columns.
  val (fill, shadow) = lifted(held, reduce)
  Surface(
    modifier = Modifier.fillMaxWidth(),
    shape = MaterialTheme.shapes.medium, color = fill, shadowElevation = shadow,
  ) {
    Row(
      Modifier.fillMaxWidth().padding(horizontal = TableInset, vertical = 4.dp).testTag("KitItem${line.itemId}"),
      // Top-aligned: the cells' own top padding levels them with the quantity field.
      horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top,
    ) {
      // The top paddings of 6, 4 and 16dp bring each cell's content level with the quantity field
      // in the top-aligned row.
      Box(Modifier.width(44.dp).padding(top = 6.dp)) { Trash(state, line) }
      Box(Modifier.width(OrderWidth).padding(top = 4.dp)) { OrderCell(line, place, reorder) }
      Column(Modifier.weight(1f).padding(top = 16.dp)) {
        Text(
          line.name,
          Modifier.testTag("KitItemName${line.itemId}"), color = localBrand.current.ink,
        )
        // The line's order error shows under its name.
        line.orderError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
      }
      // No visible label: the column header names the field; the semantics name it per line.
      FormAmount("", line.quantity, { line.quantity = it }, Modifier.width(112.dp).semantics {
        contentDescription = localize("item_kits_quantity") + ": " + line.name
      }, line.quantityError, fieldTag = "KitItemQty${line.itemId}")
    }
  }
}

// Card line: order, item name and delete in a row, the quantity field below.
@Composable
private fun CardLine(state: ItemKitEditorState, line: KitLine, place: Int, reorder: Reorder<Long>, held: Boolean, reduce: Boolean) {
  val brand = localBrand.current
  val (fill, shadow) = lifted(held, reduce)
  // The test tag sits on the card Surface here, whereas TableLine puts the same "KitItem" tag on
  // its inner Row.
  Surface(
    modifier = Modifier.fillMaxWidth().testTag("KitItem${line.itemId}"),
    shape = MaterialTheme.shapes.large, color = fill, shadowElevation = shadow,
  ) {
    Column(Modifier.padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 16.dp)) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        OrderCell(line, place, reorder)
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
          Text(line.name, Modifier.testTag("KitItemName${line.itemId}"), color = brand.ink, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
          // The line's order error shows under its name; the quantity error stays with its field.
          line.orderError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }
        // The trash button sits at the row's end after the weighted name column, so long names
        // wrap instead of pushing it out.
        Trash(state, line)
      }
      // The quantity field keeps its visible label in card mode, because there is no column header
      // to name it.
      FormAmount(
        localize("item_kits_quantity"),
        line.quantity, { line.quantity = it }, Modifier.fillMaxWidth().padding(start = 12.dp, top = 4.dp, end = 12.dp),
        error = line.quantityError, fieldTag = "KitItemQty${line.itemId}",
      )
    }
  }
}
