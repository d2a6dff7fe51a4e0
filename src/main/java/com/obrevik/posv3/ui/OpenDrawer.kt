/*
 * Suspends until the given Material 3 drawer has animated fully open.
 */
package com.obrevik.posv3.ui

import androidx.compose.material3.DrawerState

private suspend fun openDrawer(drawer: DrawerState) = drawer.open()
