package com.obrevik.posv3.ui.home

import com.obrevik.pos.core.HomePanel
import com.obrevik.pos.core.NewsPost
import com.obrevik.posv3.ui.common.PageProblem

/** Where the home panel is in its life. */
sealed interface PanelState {
    /** News posts only. */
    class News(
        val posts: List<NewsPost>,
    ) : PanelState

    /** The full panel. */
    class Shown(
        val panel: HomePanel,
    ) : PanelState

    /** Loading failed; the problem says why. */
    class Failed(
        val problem: PageProblem,
    ) : PanelState

    /**
     * No result has arrived yet; every other state holds a finished load.
     */
    data object Loading : PanelState
}
