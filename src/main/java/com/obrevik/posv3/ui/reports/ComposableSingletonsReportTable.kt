/*
 * Holds two composable arrow icons as object fields, so each lambda is built once and the same
 * instance is reused wherever it is passed.
 */
package com.obrevik.posv3.ui.reports

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.obrevik.posv3.Words

object ComposableSingletonsReportTable {
  /**
   * AutoMirrored icons flip under a right-to-left layout direction, so back and next still point
   * the matching way.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
        contentDescription = Words.t("back")
    )
  }

  internal val nextIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
        contentDescription = Words.t("next")
    )
  }
}
