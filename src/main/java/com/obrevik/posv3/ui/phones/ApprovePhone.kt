/*
 * Approves a waiting phone through the model by the card's waiting id, with a localized
 * confirmation that includes the card's name.
 */
package com.obrevik.posv3.ui.phones

import com.obrevik.pos.core.PhoneAction
import com.obrevik.posv3.ui.common.ModuleWords

internal suspend fun approvePhone(model: PhonesModel, card: PhoneCard) {
    model.act(card.waitingPhoneId, PhoneAction.APPROVE, ModuleWords.l("rpos_phones_approved", card.name))
}
