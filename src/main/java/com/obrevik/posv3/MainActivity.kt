package com.obrevik.posv3

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Load the cached translations before the first frame is drawn.
        Words.load(this)
        // Let the update engine run its start-of-process work.
        AppUpdates.atStart(this)
        // Set last, so the first composition already reads the loaded words and runs after the
        // update engine's start work.
        setContent { Pos3App() }
    }

    override fun onResume() {
        super.onResume()
        // Let the update engine react to the activity coming back to the foreground.
        AppUpdates.resumed(this)
    }
}
