package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.Brand

@Composable
private fun <T> PagerStrip(
  answer: ListAnswer<T>,
  onPage: (Long) -> Unit,
  brand: Brand,
) {
  // Page numbers with prev/next icons that wrap around; a 0 link marks a gap.
  val links = answer.pageLinks
  // With one page or none, nothing is drawn, so the modulo in the arrow handlers only runs when
  // pages is at least 2.
  if (answer.pages <= 1) return
  Row(
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(4.dp),
  ) {
    // Pages are 1-based, so page-2 is the previous page's 0-based index; adding pages keeps it
    // non-negative. Page 1 of 5 gives (1-2+5)%5 = 4, the last page.
    IconButton(
      onClick = { onPage(((answer.page - 2 + answer.pages) % answer.pages) * answer.limit) },
      modifier = Modifier.size(40.dp).testTag("PagePrevious")
    ) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = null) }
    for (p in links) {
      if (p == 0L) {
        Text("…", color = brand.muted)  // gap, not a page
        continue
      }
      val mod = Modifier
        .defaultMinSize(minWidth = 40.dp, minHeight = 36.dp)
        .testTag("Page$p")
      val pad = PaddingValues(horizontal = 8.dp)
      // The current page is shown filled and clicking it does nothing.
      if (p == answer.page) {
        FilledTonalButton(onClick = {}, modifier = mod, contentPadding = pad) {
          Text(p.toString())
        }
      } else {
        // onPage takes a row offset: page p starts at (p-1)*limit.
        TextButton(
          onClick = { onPage((p - 1) * answer.limit) },
          modifier = mod,
          contentPadding = pad,
        ) {
          Text(p.toString())
        }
      }
    }
    // page%pages is the next page's 0-based index; page 5 of 5 gives 0, the first page.
    IconButton(
      onClick = { onPage((answer.page % answer.pages) * answer.limit) },
      modifier = Modifier.size(40.dp).testTag("PageNext")
    ) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) }
  }
}

// Width of n 40dp action buttons spaced 4dp apart, plus 8dp.
private fun actionsWidth(n: Int) = ((n * 40) + ((n - 1) * 4) + 8).dp
