package com.obrevik.pos.core

/**
 * The home page: its panels, the tile layouts per screen size and the checklist.
 */
data class HomeScreen(
    var panels: List<String>,
    var wide: List<HomeTile>,
    var tablet: List<HomeTile>,
    var phone: List<HomeTile>,
    var railWide: UInt?,
    var railTablet: UInt?,
    var railPhone: UInt?,
    var band: Boolean,
    var checklist: List<HomeCheckLine>,
    var checklistLeft: String,
    var training: HomeTraining?,
    var refer: Boolean,
    var referAmount: String,
) {
    companion object
}
