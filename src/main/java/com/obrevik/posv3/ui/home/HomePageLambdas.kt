/*
 * Keeps two row-content lambdas for the home page's buttons: one showing the way back to home, one
 * labelling a retry.
 */
package com.obrevik.posv3.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ButtonWords

/**
 * Built by hand as an 18 dp icon, an 8 dp gap and the module_home line, unlike the retry content,
 * which goes through ButtonWords.
 */
internal val backToHomeContent: @Composable (RowScope.() -> Unit) = @Composable {
                                // The auto-mirrored arrow flips under right-to-left layouts; its
                                // null description leaves the text beside it to speak for the
                                // button.
                                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, modifier = Modifier.size(18.dp))
                                Spacer(Modifier.width(8.dp))
                                Text(Words.line("module_home"))
                            }
internal val tryAgainContent: @Composable (RowScope.() -> Unit) = @Composable {
                        ButtonWords(Icons.Filled.Refresh, Words.t("try_again"))
                    }
