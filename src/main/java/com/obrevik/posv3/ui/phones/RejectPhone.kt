/*
 * Rejects a waiting phone by the card's waiting id, with a localized message that leaves out the
 * card name.
 */
package com.obrevik.posv3.ui.phones

import com.obrevik.pos.core.PhoneAction
import com.obrevik.posv3.ui.common.ModuleWords

internal suspend fun rejectPhone(model: PhonesModel, card: PhoneCard) {
    model.act(card.waitingPhoneId, PhoneAction.REJECT, ModuleWords.l("rpos_phones_rejected"))
}
