/*
 * Holds two button-content lambdas for the permissions screen. One shows a split icon and the
 * other a merge icon, each paired with its own label key passed to l. Each lambda is built once,
 * as an object property.
 */
package com.obrevik.posv3.ui.employees

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallSplit
import androidx.compose.material.icons.filled.Merge
import androidx.compose.runtime.Composable
import com.obrevik.posv3.ui.common.ButtonWords

internal object ComposableSingletonsEmployeePermissions {
  /**
   * Only the label key and icon differ from sameBranchButtonContent, so changing one leaves the
   * other's look as it was.
   */
  val splitBranchButtonContent: @Composable RowScope.() -> Unit =
      { ButtonWords(Icons.AutoMirrored.Filled.CallSplit, l("rpos_people_perm_branch_split")) }

  val sameBranchButtonContent: @Composable RowScope.() -> Unit =
      { ButtonWords(Icons.Filled.Merge, l("rpos_people_perm_branch_same")) }
}
