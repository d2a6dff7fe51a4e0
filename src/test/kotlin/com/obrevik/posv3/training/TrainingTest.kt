package com.obrevik.posv3.training

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.ui.common.ModuleWords
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Training without an office: the local screen with the offer card and no requests. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TrainingTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Test
    fun theLocalTrainingScreenShowsTheOfferCard() {
        t.signIn("Test Manager")
        t.open("training")
        t.waitFor(ModuleWords.l("rpos_training_card_text"))
    }
}
