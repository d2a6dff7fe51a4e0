/*
 * Suspends on the home model's open call and hands back whatever it returns.
 */
package com.obrevik.posv3.ui.home

internal suspend fun openDashboardModel(model: HomeModel) = model.open()
