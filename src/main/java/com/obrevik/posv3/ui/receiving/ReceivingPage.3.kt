package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

// Error bar with the problem's title and its fix, for a refused receiving.
@Composable
private fun Refused(problem: RecvProblem) {
    // The padding comes after fillMaxSize, so the bar sits 16dp inside the full area, pinned
    // top-left.
    Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopStart) {
        // Width is capped at 760dp on wide screens; tests find the bar by "recv-refused".
        RecvBar(
            BarKind.Error, problem.title, problem.fix,
            Modifier.widthIn(max = 760.dp).testTag("recv-refused"),
        )
    }
}
