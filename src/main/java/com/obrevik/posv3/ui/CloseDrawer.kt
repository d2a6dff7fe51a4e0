/*
 * Suspends until the given Material 3 drawer has animated fully closed.
 */
package com.obrevik.posv3.ui

import androidx.compose.material3.DrawerState

private suspend fun closeDrawer(drawer: DrawerState) = drawer.close()
