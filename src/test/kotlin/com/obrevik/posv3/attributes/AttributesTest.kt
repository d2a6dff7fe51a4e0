/*
 * Checks the attributes page in two ways. A Compose rule starts the whole app so a manager can
 * open the page and see its definitions. The model tests build the page's model over a session and
 * drive its editor, list and status filter with suspend calls inside runBlocking. Each model test
 * starts from a model that is already opened, so the grant check and the list are in place before
 * the first action. The editor follows one order: edit opens an editor, fields are set on it, then
 * addValue or save runs the checks and records field errors on the editor.
 */
package com.obrevik.posv3.attributes

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.attributes.AttributeEditorState
import com.obrevik.posv3.ui.attributes.AttributesModel
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageWork
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The attributes page: its list from the app's start, and the definition editor through its model. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AttributesTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * Wraps the rule so sign-in, navigation and waiting all act on the activity the rule launched.
     */
    private val t = TestApp(app)

    @Test
    fun theManagerOpensTheDefinitions() {
        t.signIn("Test Manager")
        t.open("attributes")
        t.waitFor("Size")
        assert(t.shown("Weight"))
    }
}

/** The definition editor and the list's status through the page's model over the test shop. */
@RunWith(RobolectricTestRunner::class)
class AttributesModelTest {
    /**
     * Opens the model before returning, so callers see its list or its refusal at once. It
     * defaults to the manager, whom the page lets in.
     */
    private fun model(person: Long = TestApp.MANAGER) =
        AttributesModel(TestApp.session(person), PageWork()).also { runBlocking { it.open() } }

    @Test
    fun aClerkWithoutTheGrantIsRefusedThePage() {
        val m = model(TestApp.CLERK)
        // A refused person gets the refusal on the shared PageWork, and no list is loaded at all.
        assertEquals(Words.t("at_hidden"), m.work.refused?.title)
        assertEquals(null, m.list)
    }

    @Test
    fun aNewDropdownRefusesReservedValuesThenSavesAndItsValuesChange() = runBlocking {
        val m = model()
        // Index 0 opens an editor for a new definition. After the save, the highlighted id reopens
        // the saved one.
        m.edit(0)
        val e = m.editor!!
        e.name = "Colour"
        e.kind = AttributeEditorState.DROPDOWN
        e.value = "Red|Blue"
        // A pipe in a value is refused on the definition_value field, and the value is not added,
        // since only Red is listed after the save.
        m.addValue(e)
        assertEquals(ModuleWords.l("attributes_attribute_value_invalid_chars"), e.error("definition_value"))
        e.value = "Red"
        m.addValue(e)
        m.save(e)
        // After a save the model highlights the new row, and that id is what reopens it for
        // editing.
        val id = m.highlight!!
        assert(m.list!!.rows.any { it.name == "Colour" })
        m.edit(id)
        val saved = m.editor!!
        assertEquals(listOf("Red"), saved.values.map { it.label })
        // An underscore is refused the same way as the pipe, also on a definition that is already
        // saved.
        saved.value = "Blue_1"
        m.addValue(saved)
        assertEquals(ModuleWords.l("attributes_attribute_value_invalid_chars"), saved.error("definition_value"))
        saved.value = "Blue"
        m.addValue(saved)
        // Values are removed by their label, which leaves only the one added after the save.
        m.removeValue(saved, "Red")
        assertEquals(listOf("Blue"), saved.values.map { it.label })
    }

    @Test
    fun archivedDefinitionsListUnderTheirStatusAndComeBack() = runBlocking {
        val m = model()
        // Deleting archives the definition with id 2, which the archived status shows is the
        // Weight row, so the active list keeps only Size.
        m.delete(listOf(2L))
        assertEquals(listOf("Size"), m.list!!.rows.map { it.name })
        m.chooseStatus("archived")
        assertEquals(listOf("Weight"), m.list!!.rows.map { it.name })
        m.restore(listOf(2L))
        m.chooseStatus("all")
        assertEquals(listOf("Size", "Weight"), m.list!!.rows.map { it.name })
    }

    @Test
    fun aDuplicateNameIsRefusedWithItsFieldError() = runBlocking {
        val m = model()
        m.edit(0)
        val e = m.editor!!
        // A lower-case copy of the seeded Size is refused on definition_name, and the editor stays
        // open with the error.
        e.name = "size"
        m.save(e)
        assertEquals(ModuleWords.l("attributes_definition_name_exists"), e.error("definition_name"))
        assert(m.editorOpen)
    }
}
