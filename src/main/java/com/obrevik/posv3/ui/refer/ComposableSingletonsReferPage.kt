package com.obrevik.posv3.ui.refer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.ModuleWords

// Info bar shown while the refer page runs in demo mode.
internal val referDemoBar: @Composable LazyItemScope.() -> Unit = {
    InfoBar(BarTone.Info, ModuleWords.l("rpos_refer_demo"), fixKey = "ReferDemo")
}

// Label of the share button.
internal val shareLabel: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.Share, Words.t("refer_share"))
}

// Label of the Facebook button.
internal val facebookLabel: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.AutoMirrored.Filled.OpenInNew, ModuleWords.l("rpos_refer_facebook"))
}

// Label of the copy button: switches between "copy" and "copied".
internal val copyLabel: @Composable AnimatedContentScope.(Boolean) -> Unit = { copied ->
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The copied flag arrives as this lambda's Boolean argument, with an AnimatedContentScope
        // receiver, so the label is expected to be redrawn per state. Either branch sits inside
        // the same Row, so icon and words stay vertically centred whichever one shows.
        if (copied) {
            ButtonWords(Icons.Filled.Check, ModuleWords.l("rpos_refer_copied"))
        } else {
            // Shown whenever copied is false, including the first draw.
            ButtonWords(Icons.Filled.ContentCopy, ModuleWords.l("rpos_refer_copy"))
        }
    }
}

// Label of the GCash save button.
internal val gcashSaveLabel: @Composable RowScope.() -> Unit = {
    ButtonWords(Icons.Filled.Save, ModuleWords.l("rpos_refer_gcash_save"))
}
