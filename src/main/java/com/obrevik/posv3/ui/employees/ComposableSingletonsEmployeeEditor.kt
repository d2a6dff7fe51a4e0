/*
 * Holds one button-content lambda for an editor's change button, showing an edit icon with a label
 * from l. Because it is an object property, the lambda is built once and reused.
 */
package com.obrevik.posv3.ui.employees

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import com.obrevik.posv3.ui.common.ButtonWords

internal object ComposableSingletonsEmployeeEditor {
  /**
   * Has a RowScope receiver, so it fits a slot that lays its children out in a row.
   */
  val changeButtonContent: @Composable RowScope.() -> Unit =
      { ButtonWords(Icons.Filled.Edit, l("rpos_people_wiz_change")) }
}
