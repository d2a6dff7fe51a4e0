package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.pos.core.ReceivingView

/** What was drawn, and from what. */
class Drawn(val page: ReceivingView, val screen: ReceivingScreen)
