/*
 * Provides fixed composable content for the reports page: a back button body, a staggered-grid
 * item that shows an info bar, a find-all button body and the search field's icons. Each is built
 * once as an object field, so the same lambda instance is reused.
 */
package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.ButtonWords

object ComposableSingletonsReportsPage {
  internal val backToReportsButtonContent: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.AutoMirrored.Filled.ArrowBack, l("module_reports"))
  }

  /**
   * The LazyStaggeredGridItemScope receiver lets this fill an item slot of a lazy staggered grid.
   * The tag is passed straight to InfoBar.
   */
  internal val ownSalesNoteItem: @Composable LazyStaggeredGridItemScope.() -> Unit = {
    InfoBar(BarTone.Info, l("rpos_reports_own_sales_note"), tag = "ReportsOwnNote")
  }

  internal val findAllButtonContent: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.Refresh, l("rpos_reports_find_all"))
  }

  internal val searchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = null
    )
  }

  /**
   * Unlike the search icon, this icon has a content description, so accessibility services
   * announce it.
   */
  internal val clearSearchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = l("rpos_reports_find_clear")
    )
  }
}
