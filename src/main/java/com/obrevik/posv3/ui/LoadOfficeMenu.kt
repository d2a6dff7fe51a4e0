package com.obrevik.posv3.ui

import com.obrevik.pos.core.MenuModule
import com.obrevik.posv3.shop.Session

// Loads the office menu together with the office tile list.
internal suspend fun loadOfficeMenu(session: Session): Pair<List<MenuModule>, List<String>> =
    session.shop.menu("office") to session.shop.officeTiles()
