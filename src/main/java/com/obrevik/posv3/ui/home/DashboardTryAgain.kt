/*
 * Suspends on the home model's tryAgain call and returns its result unchanged to the caller.
 */
package com.obrevik.posv3.ui.home

internal suspend fun tryAgainDashboardModel(model: HomeModel) = model.tryAgain()
