/*
 * Defines the row content for the open-board button: the notices icon, an 8 dp gap and the
 * localized open-board label.
 */
package com.obrevik.posv3.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.ui.notices.noticesIcon

internal val openBoardContent: @Composable (RowScope.() -> Unit) = @Composable {
                                // No description of its own, since the label next to it carries
                                // the meaning.
                                Icon(noticesIcon, contentDescription = null, modifier = Modifier.size(18.dp))
                                Spacer(Modifier.width(8.dp))
                                // The label may wrap onto a second line and is cut with an
                                // ellipsis past that, so a long translation cannot grow the button
                                // further.
                                Text(HomeWords.l("rpos_home_open_board"), maxLines = 2, overflow = TextOverflow.Ellipsis)
                            }
