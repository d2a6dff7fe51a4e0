/*
 * Keeps three composable lambdas as shared values for the training page: a centered school icon,
 * and two button row contents that each pair an icon with a localized label.
 */
package com.obrevik.posv3.ui.training

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.ModuleWords

internal object ComposableSingletonsTrainingPage {

  val lambda1673209194: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
      // contentDescription is null, so accessibility services treat the icon as decorative, and
      // the tint assumes it sits on a secondary container.
      Icon(
          Icons.Filled.School,
          contentDescription = null,
          tint = MaterialTheme.colorScheme.onSecondaryContainer,
      )
    }
  }

  /**
   * The RowScope receiver lets this lambda serve as a button's content slot.
   */
  val lambda1784676218: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.AutoMirrored.Filled.Send, ModuleWords.l("rpos_training_card_go"))
  }

  val lambda450336970: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.EventBusy, ModuleWords.l("rpos_training_cancel"))
  }
}
