/*
 * Holds two composable lambdas for the employees page. The first renders one EmployeeListRow
 * through EmployeeCard, so a list can take it as its per-row content. The second draws an
 * open-in-new icon, an 8 dp gap and a label from Words.t, in that order, inside a row. Each lambda
 * is built once, as an object property.
 */
package com.obrevik.posv3.ui.employees

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.EmployeeListRow
import com.obrevik.posv3.Words

internal object ComposableSingletonsEmployeesPage {
  /**
   * Passes the row straight to EmployeeCard, so any change to card layout belongs there.
   */
  val employeeCardContent: @Composable (EmployeeListRow) -> Unit = { row: EmployeeListRow -> EmployeeCard(row) }

  /**
   * The icon has a null contentDescription because the Text beside it already carries the label,
   * so accessibility services skip the icon.
   */
  val openWebButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      Icons.AutoMirrored.Filled.OpenInNew,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(8.dp))
    Text(Words.t("office_open_web"))
  }
}
