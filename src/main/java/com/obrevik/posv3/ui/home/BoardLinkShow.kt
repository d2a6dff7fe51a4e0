/*
 * Suspends on the show call of the home model's board and returns its result unchanged.
 */
package com.obrevik.posv3.ui.home

internal suspend fun showBoardLink(model: HomeModel) = model.board.show()
