package com.obrevik.posv3.ui.home

/** Hides a promo band card through the model. */
internal suspend fun HomeModel.hideCard(card: String) {
    // The card is passed on unchanged, and this suspends until the model's hide completes.
    hide(card)
}
