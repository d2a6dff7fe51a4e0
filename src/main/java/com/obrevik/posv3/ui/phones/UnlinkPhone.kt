/*
 * Unlinks a phone by the card's phoneId, not the waitingPhoneId that approve and reject use.
 */
package com.obrevik.posv3.ui.phones

import com.obrevik.pos.core.PhoneAction
import com.obrevik.posv3.ui.common.ModuleWords

internal suspend fun unlinkPhone(model: PhonesModel, card: PhoneCard) {
    model.act(card.phoneId, PhoneAction.UNLINK, ModuleWords.l("rpos_phones_unlinked"))
}
