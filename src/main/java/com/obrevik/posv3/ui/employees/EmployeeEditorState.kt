package com.obrevik.posv3.ui.employees

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ToggleOn
import androidx.compose.material.icons.filled.Work
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.EmployeeBranch
import com.obrevik.pos.core.EmployeeFields
import com.obrevik.pos.core.EmployeeForm
import com.obrevik.pos.core.EmployeeProblem
import com.obrevik.pos.core.EmployeeReport
import com.obrevik.pos.core.EmployeeSaved
import com.obrevik.pos.core.EmployeeSwitch
import com.obrevik.pos.core.FieldError
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.FormStep
import com.obrevik.posv3.ui.common.FormSteps
import com.obrevik.posv3.ui.common.ModuleWords

/**
 * State of the employee editor: every field of the form, the permission ticks and the
 * step rails for tablet, phone and wizard.
 */
class EmployeeEditorState(first: EmployeeForm) {
    var focused = false

    /** The tablet rail and the phone rail. */
    val tabletSteps: FormSteps
    val phoneSteps: FormSteps

    /** The wizard's own rail: the head steps, the groups and the review. */
    val wizardSteps: FormSteps

    var wizard by mutableStateOf(first.steps.isNotEmpty())
        private set

    /** The form the server drew last. */
    var form: EmployeeForm by mutableStateOf(first)
        private set

    /** The name the person had when the screen opened. */
    val openedName: String

    var saving by mutableStateOf(false)

    /** The headline and bullets shown above the form. */
    var errors: FormErrors? by mutableStateOf(null)

    /** Field errors by field name, and the permission summaries. */
    var fieldErrors: Map<String, String> by mutableStateOf(emptyMap())
        private set
    var grantsErrors: List<String> by mutableStateOf(emptyList())
        private set

    // The personal section.
    var firstName by mutableStateOf("")
    var lastName by mutableStateOf("")

    /** The gender choice's value, not its label. */
    var gender by mutableStateOf<String?>(null)
    var email by mutableStateOf("")
    var phone by mutableStateOf("")
    var address1 by mutableStateOf("")
    var address2 by mutableStateOf("")
    var city by mutableStateOf("")
    var state by mutableStateOf("")
    var zip by mutableStateOf("")
    var country by mutableStateOf("")
    var comments by mutableStateOf("")

    var username by mutableStateOf("")
    var password by mutableStateOf("")
    var repeatPassword by mutableStateOf("")

    /** The chosen language's value. */
    var language by mutableStateOf("")

    /** Each group's switches with their ticks. */
    var switches by mutableStateOf<List<Pair<String, List<Pair<EmployeeSwitch, Tick>>>>>(emptyList())
        private set
    var reports by mutableStateOf<List<Pair<EmployeeReport, Tick>>>(emptyList())
        private set

    /** The branch rows and their ticks. */
    var branches by mutableStateOf<List<Pair<EmployeeBranch, Tick>>>(emptyList())
        private set

    /** Per-part branch boxes, used in `parts` mode. */
    var parts by mutableStateOf<List<PartTicks>>(emptyList())
        private set

    /** `all` grants the same branches to every part, `parts` sets them per part. */
    var mode by mutableStateOf("all")
        private set

    var role by mutableStateOf<String?>(null)
        private set

    var reportsOpen by mutableStateOf(false)

    /**
     * The wizard rail takes precedence over the tablet and phone rails.
     */
    fun steps(tablet: Boolean): FormSteps =
        if (wizard) wizardSteps
        else if (tablet) tabletSteps
        else phoneSteps

    private fun allSwitches(): List<Pair<EmployeeSwitch, Tick>> =
        switches.flatMap { (_, rows) -> rows }

    /** Fills every field and tick from the server's form. */
    fun draw(drawn: EmployeeForm) {
        form = drawn

        val f = drawn.fields
        firstName = f.firstName.orEmpty()
        lastName = f.lastName.orEmpty()
        // A gender with no matching option is dropped.
        gender = f.gender?.takeIf { g -> drawn.genders.any { it.value == g } }
        email = f.email.orEmpty()
        phone = f.phoneNumber.orEmpty()
        address1 = f.address1.orEmpty()
        address2 = f.address2.orEmpty()
        city = f.city.orEmpty()
        state = f.state.orEmpty()
        zip = f.zip.orEmpty()
        country = f.country.orEmpty()
        comments = f.comments.orEmpty()

        username = drawn.username
        password = ""
        repeatPassword = ""
        // An unknown or missing language falls back to the first option, or to "" when there are
        // none.
        language = drawn.languages.firstOrNull { it.value == (f.language ?: "") }?.value
            ?: drawn.languages.firstOrNull()?.value.orEmpty()

        // Groups follow the order of GROUPS, not the server's order. A group whose name is not in
        // GROUPS is dropped. The third Tick value is "enabled", the opposite of `disabled`.
        switches = GROUPS.mapNotNull { (group, _) ->
            drawn.groups.firstOrNull { it.group == group }?.let { g ->
                group to g.switches.map { s -> s to Tick(s.canGrant, s.checked, s.disabled.not()) }
            }
        }
        reports = drawn.reports.map { r -> r to Tick(r.canGrant, r.checked, r.disabled.not()) }
        branches = drawn.branches.map { b -> b to Tick(b.canGrant, b.checked, b.disabled.not()) }
        parts = drawn.parts.map { p ->
            PartTicks(p, p.shown, p.boxes.map { box ->
                box to Tick(box.canGrant, box.checked, box.disabled.not())
            })
        }
        // A form with `mixed` branches opens in `parts` mode.
        mode = if (drawn.mixed) "parts" else "all"
        role = drawn.role

        // Groups the server did not send are hidden.
        GROUPS.forEachIndexed { i, (group, _) ->
            tabletSteps.setShown(i + FIRST_GROUP_STEP, drawn.groups.any { it.group == group })
        }
        // The phone rail has a single permission step, at index 3, shown when any group came back.
        phoneSteps.setShown(FIRST_GROUP_STEP, drawn.groups.isNotEmpty())

        // The wizard is used only when the server sends steps.
        wizard = drawn.steps.isNotEmpty()
        wizardSteps.gated = wizard
        if (wizard) {
            SECTIONS.forEachIndexed { i, s -> wizardSteps.setShown(i, s in drawn.steps) }
            wizardSteps.backLabel = l("rpos_people_wiz_back")
            wizardSteps.nextLabel = l("rpos_people_wiz_next")
            wizardSteps.countWords = { n, t ->
                ModuleWords.l("rpos_people_wiz_of", n.toString(), t.toString())
            }
        }

        showErrors(drawn.errors)
    }

    fun section(step: String): Int = SECTIONS.indexOf(step)

    /** Opens the wizard up to the step reached and shows the step it was left on. */
    fun openAt(drawn: EmployeeForm) {
        if (!wizard || drawn.steps.isEmpty()) return
        // Both indices are clamped into the steps list. With four steps, a stepReached of 7
        // becomes 3. The range is never empty because the list was checked above.
        val shown = drawn.stepReached.coerceIn(0L, drawn.steps.size - 1L).toInt()
        val at = drawn.stepAt.coerceIn(0L, drawn.steps.size - 1L).toInt()
        wizardSteps.open(section(drawn.steps[shown]))
        wizardSteps.show(section(drawn.steps[at]))
    }

    /**
     * The problems due by section [at], and the section to go to: the earliest step holding
     * one of them, or else the step after [at].
     */
    fun nextFrom(at: Int, problems: List<EmployeeProblem>): Pair<List<EmployeeProblem>, Int?> {
        val steps = form.steps
        // The index of section [at] in the server's step list. It is -1 when [at] is out of range
        // or that section is not one of the wizard's steps.
        val named = steps.indexOf(SECTIONS.getOrNull(at))
        // Only problems whose `after` step is at or before the current step count. A problem whose
        // `after` is not in the steps never counts, and nothing counts when `named` is -1, since
        // 0..-1 is empty.
        val reached = problems.filter { steps.indexOf(it.after).let { n -> n in 0..named } }
        if (reached.isNotEmpty()) {
            // A problem naming no known step counts as the current step. Such a problem holds the
            // person where they are instead of sending them elsewhere.
            val earliest = reached.minOf { steps.indexOf(it.step).let { n -> if (n < 0) named else n } }
            // Null means stay on this step. For example, with steps info, signin, job, review and
            // [at] on job (named 2), a problem after "signin" on step "info" leads to section 0.
            return reached to earliest.takeIf { it != named && it >= 0 }?.let { section(steps[it]) }
        }
        // With nothing due, go on to the next server step, or null on the last one.
        val next = if (named >= 0 && named + 1 < steps.size) section(steps[named + 1]) else null
        return reached to next
    }

    /** Shows the server's problems, keeping the field errors of sections after [at]. */
    fun showProblems(problems: List<EmployeeProblem>, at: Int) {
        // Errors of the sections up to [at] are replaced by the server's answer.
        val kept = fieldErrors.filterKeys { (places[it] ?: Int.MAX_VALUE) > at }.toMutableMap()
        // From the job section on (JOB_STEP, 2), the permission summaries are rebuilt from this
        // answer. Before it, the earlier summaries are kept.
        val summaries = if (at >= 2) mutableListOf<String>() else grantsErrors.toMutableList()
        val opened = mutableSetOf<Int>()
        for (p in problems) {
            val text = ModuleWords.people(p.key, p.args)
            // Field keys outside [places], other than "grants", reach only the headline list
            // below.
            if (p.field in places) kept[p.field] = text
            else if (p.field == "grants" && text !in summaries) summaries += text
            SECTIONS.indexOf(p.step).takeIf { it >= 0 }?.let { opened += it }
        }
        fieldErrors = kept
        grantsErrors = summaries
        wizardSteps.mark(opened, false)
        val lines = problems.map { ModuleWords.people(it.key, it.args) }.distinct()
        // The first distinct message is the headline and the rest are its bullets.
        errors = lines.takeIf { it.isNotEmpty() }?.let { FormErrors(it.first(), it.drop(1)) }
    }

    /** Whether a permission id is currently switched on, in any group. */
    private fun isOn(permissionId: String) =
        allSwitches().any { it.first.permissionId == permissionId && it.second.checked }

    /**
     * Enables each switch only while the permission it needs is on; reports follow the
     * `reports` switch, and part boxes their module.
     */
    private fun follow() {
        for ((def, t) in allSwitches()) {
            val needs = def.needs ?: continue
            // A tick that is not free is never changed by these rules.
            if (!t.free) continue
            val on = isOn(needs)
            t.enabled = on
            // Turning off a needed permission also unticks every switch that depends on it.
            if (!on) t.checked = false
        }
        val report = isOn("reports")
        for ((_, t) in reports) {
            if (!t.free) continue
            t.enabled = report
            if (!report) t.checked = false
        }

        for (g in parts) {
            val on = isOn(g.part.moduleId)
            g.shown = on
            for ((_, t) in g.boxes) {
                // Part boxes are editable only in `parts` mode and only while their module is on.
                // `shown` follows the module whatever the mode.
                if (t.free) t.enabled = on && mode == "parts"
            }
        }
    }

    /** Sets the role whose permissions match what is ticked, or `custom`. */
    private fun detect() {
        // Sorted lists make the match order-blind. Only switches and reports count, never branches
        // or part boxes.
        val on = (allSwitches().filter { it.second.checked }.map { it.first.permissionId } +
            reports.filter { it.second.checked }.map { it.first.permissionId }).sorted()
        // A role matches only when its permissions equal the ticked ones exactly.
        role = form.roles.firstOrNull { it.role != "custom" && it.permissionIds.sorted() == on }?.role
            ?: "custom"
    }

    /** Chooses a role and applies its permissions to the switches and reports. */
    fun pick(picked: String) {
        val chosen = form.roles.firstOrNull { it.role == picked }
        // An unknown role or `custom` only changes the name and leaves every tick as it is.
        if (chosen == null || picked == "custom") { role = picked; return }

        for ((def, t) in allSwitches()) {
            if (!t.free) continue
            // Every free switch is enabled first, so the role's list sets it. The follow() call
            // below then re-disables switches whose needed permission is off.
            t.enabled = true
            t.checked = def.permissionId in chosen.permissionIds
        }
        for ((def, t) in reports) {
            if (!t.free) continue
            t.enabled = true
            t.checked = def.permissionId in chosen.permissionIds
        }
        follow()
        role = picked
    }

    fun turn(permissionId: String, on: Boolean) {
        val (_, t) = allSwitches().firstOrNull { it.first.permissionId == permissionId } ?: return
        if (!t.enabled) return
        t.checked = on
        follow()

        // Switching reports on with no report ticked ticks every report.
        if (permissionId == "reports" && isOn("reports") && reports.none { it.second.checked }) {
            reports.forEach { (_, r) -> if (r.free) { r.enabled = true; r.checked = true } }
            follow()
        }

        // The role is worked out after every rule has run, so it matches the final ticks.
        detect()
    }

    fun tickReport(permissionId: String, on: Boolean) {
        val (_, t) = reports.firstOrNull { it.first.permissionId == permissionId } ?: return
        if (!t.enabled) return
        t.checked = on
        follow()
        detect()
    }

    fun tickBranch(locationId: Long, on: Boolean) {
        val (_, t) = branches.firstOrNull { it.first.locationId == locationId } ?: return
        // Branch ticks take no part in role matching, so detect() is not run.
        if (t.enabled) { t.checked = on; follow() }
    }

    fun tickPartBox(permissionId: String, on: Boolean) {
        val (_, t) = parts.flatMap { it.boxes }.firstOrNull { it.first.permissionId == permissionId } ?: return
        if (t.enabled) t.checked = on
    }

    /** Ticks each part's box for every branch currently ticked, and switches to `parts`. */
    fun split() {
        val ticked = branches.filter { it.second.checked }.map { it.first.locationId }.toSet()
        for (p in parts) for ((box, t) in p.boxes) {
            // Each part box copies the tick of the branch with the same location.
            if (t.free) t.checked = box.locationId in ticked
        }
        // The branch list is locked while in parts mode.
        for ((_, t) in branches) t.enabled = false
        mode = "parts"
        // Now in `parts` mode, follow() enables the boxes of every part whose module is on.
        follow()
    }

    /** Ticks each branch whose box is ticked in any shown part, and switches to `all`. */
    fun same() {
        // A branch is ticked if any shown part ticks it. Hidden parts are ignored.
        val everywhere = parts.filter { it.shown }.flatMap { it.boxes }
            .filter { it.second.checked }.map { it.first.locationId }.toSet()
        for ((branch, t) in branches) {
            if (t.free) { t.enabled = true; t.checked = branch.locationId in everywhere }
        }
        mode = "all"
        follow()
    }

    /** How many reports are ticked, out of all of them. */
    val reportsCount: String
        get() = ModuleWords.l(
            "rpos_people_perm_reports_count",
            reports.count { it.second.checked }.toString(),
            reports.size.toString(),
        )

    private fun showErrors(errors: List<FieldError>) {
        val fields = LinkedHashMap<String, String>()
        val summaries = mutableListOf<String>()
        val opened = mutableSetOf<Int>()
        for (e in errors) {
            val said = said(e)
            val place = places[e.field]
            when {
                place != null -> {
                    // Only the first error for a field is shown.
                    fields.putIfAbsent(e.field, said)
                    opened += place
                }
                // Permission, job and branch errors become summaries, marked on the job step
                // (index 2) unless a rule below applies.
                e.field == "grants" || e.field == "job" || e.field == "branches" -> {
                    if (said !in summaries) summaries += said
                    // In the wizard a missing report is marked on the money group.
                    opened += if (wizard && e.key == "rpos_people_perm_reports_required") {
                        section("group-money")
                    } else {
                        2
                    }
                }
            }
        }
        fieldErrors = fields
        grantsErrors = summaries
        tabletSteps.mark(opened)
        phoneSteps.mark(opened)
        wizardSteps.mark(opened, false)

        val listed = errors.map { said(it) }.distinct()
        // The headline is always the fixed add/update message, with every distinct error listed
        // below it.
        this.errors = listed.takeIf { it.isNotEmpty() }
            ?.let { FormErrors(l("employees_error_adding_updating"), it) }
    }

    /** The server's own words, else the message looked up from its key. */
    private fun said(e: FieldError) = e.words.ifEmpty { ModuleWords.people(e.key, e.args) }

    /** The error shown for a field, if any. */
    fun error(field: String): String? = fieldErrors[field]

    /** Redraws a refused save, keeping the step the person was on, and shows its toast. */
    fun refused(done: EmployeeSaved.Refused) {
        // The current steps are read before draw(), which resets which steps are shown.
        val where = tabletSteps.current
        val phone = phoneSteps.current
        draw(done.form)
        if (wizard) {
            openAt(done.form)
        } else if (done.form.errors.isEmpty()) {
            tabletSteps.show(where)
            phoneSteps.show(phone)
        }
        done.toast?.let { errors = FormErrors(ModuleWords.said(it.parts), errors?.lines.orEmpty()) }
    }

    /** The fields to save, with the permissions and branches that are ticked and enabled. */
    fun typed(): EmployeeFields {
        val kept = form.locked
        // Branch, mode and part data are sent only when branches exist and permissions are
        // editable. Otherwise mode is null and the branch list is empty.
        val restricted = form.branches.isNotEmpty() && !form.permissionsReadOnly
        val permissions = buildList {
            // Order: part boxes first, then switches in GROUPS order. A ticked switch that is
            // disabled is not sent.
            if (restricted) parts.forEach { p -> p.boxes.forEach { (b, t) -> if (t.checked && t.enabled) add(b.permissionId) } }
            allSwitches().forEach { (p, t) ->
                if (t.checked && t.enabled) add(p.permissionId)
                // The report boxes go right after the reports switch.
                if (p.permissionId == "reports") {
                    reports.forEach { (r, rt) -> if (rt.checked && rt.enabled) add(r.permissionId) }
                }
            }
        }
        // A locked account sends no sign-in fields.
        return EmployeeFields(
            firstName,
            lastName,
            gender,
            email,
            phone,
            address1,
            address2,
            city,
            state,
            zip,
            country,
            comments,
            if (kept) null else username,
            if (kept) null else password,
            if (kept) null else repeatPassword,
            language,
            permissions,
            if (restricted) mode else null,
            if (restricted) branches.filter { it.second.checked && it.second.enabled }.map { it.first.locationId.toString() } else emptyList(),
        )
    }

    /** The wizard's shown sections, except the review, as label/value pairs and granted permissions. */
    fun review(): List<ReviewPart> {
        // The review section is left out of its own summary.
        val drawn = wizardSteps.shown.filter { it != REVIEW_STEP }
        return drawn.map { to ->
            val name = SECTIONS[to]
            val info = mutableListOf<Pair<String, String>>()
            val granted = mutableListOf<String>()

            // Adds a labelled value, trimmed, unless it is blank.
            fun pair(key: String, value: String) {
                if (value.isNotBlank()) info.add(l(key) to value.trim())
            }

            when (name) {
                "info" -> {
                    pair("common_first_name", firstName)
                    pair("common_last_name", lastName)
                    // A gender with no matching option gives a blank label, and pair() skips it.
                    pair("common_gender", form.genders.firstOrNull { it.value == gender }?.labelKey?.let { l(it) }.orEmpty())
                    pair("common_email", email)
                    pair("common_phone_number", phone)
                    pair("common_address_1", address1)
                    pair("common_address_2", address2)
                    pair("common_city", city)
                    pair("common_state", state)
                    pair("common_zip", zip)
                    pair("common_country", country)
                    pair("common_comments", comments)
                }
                "job" -> {
                    // The job line is always added, even with no role label, unlike the pair()
                    // rows.
                    info.add(l("rpos_people_wiz_job_dt") to (form.roles.firstOrNull { it.role == role }?.labelKey?.let { l(it) }.orEmpty()))
                    if (branches.isNotEmpty()) {
                        if (mode == "parts") {
                            for (g in parts.filter { it.shown }) {
                                val names = g.boxes.filter { it.second.checked && it.second.enabled }
                                    .joinToString(", ") { labelOf(it.first.label) }
                                info.add(l(g.part.labelKey) to names)
                            }
                        } else {
                            val names = branches.filter { it.second.checked && it.second.enabled }
                                .joinToString(", ") { it.first.name }
                            info.add(l("rpos_people_wiz_branch_dt") to names)
                        }
                    }
                }
                "signin" -> {
                    pair("employees_username", username)
                    // The password itself is never shown, only that one was typed.
                    if (password.isNotEmpty()) info.add(l("employees_password") to l("rpos_people_wiz_password_set"))
                    form.languages.firstOrNull { it.value == language }?.let {
                        pair("employees_language", if (it.labelKey.isNotEmpty()) l(it.labelKey) else it.text)
                    }
                }
            }
            if (name.startsWith("group-")) {
                switches.firstOrNull { it.first == name.removePrefix("group-") }?.second
                    ?.filter { it.second.checked && it.second.enabled }
                    ?.forEach { (def, _) ->
                        // The reports switch carries its report count.
                        val words = switchWords(def, name.removePrefix("group-"))
                        // The reports switch gets the ticked/total report count appended in
                        // brackets.
                        granted.add(if (def.permissionId == "reports" && reports.isNotEmpty()) "$words ($reportsCount)" else words)
                    }
            }
            ReviewPart(to, name, wizardSteps.steps[to].title, info, granted)
        }
    }

    class ReviewPart(
        val at: Int,
        /** The section's name from [SECTIONS]. */
        val name: String,
        val title: String,
        /** Label / value pairs. */
        val pairs: List<Pair<String, String>>,
        /** What was granted, already in words — a row per permission. */
        val items: List<String>,
    )

    companion object {
        /** Step indices. */
        const val FIRST_GROUP_STEP = 3
        /**
         * These are indices into SECTIONS: the three head steps come first, so the groups start at
         * 3, and the review is the tenth step.
         */
        const val JOB_STEP = 2
        const val REVIEW_STEP = 9

        /** The wizard's ten sections, in order. */
        val SECTIONS = listOf(
            "info", "signin", "job",
            "group-selling", "group-stock", "group-people",
            "group-money", "group-settings", "group-others", "review",
        )

        /** The section each field the server can name belongs to. */
        val places = mapOf(
            "first_name" to 0, "last_name" to 0, "gender" to 0, "email" to 0,
            "phone_number" to 0, "address_1" to 0, "address_2" to 0, "city" to 0,
            "state" to 0, "zip" to 0, "country" to 0, "comments" to 0,
            "username" to 1, "password" to 1, "repeat_password" to 1, "language" to 1,
        )

        /** The permission groups and their icon names. */
        val GROUPS = listOf(
            "selling" to "shopping-cart", "stock" to "tags", "people" to "user",
            "money" to "usd", "settings" to "cog", "others" to "option-horizontal",
        )

        /**
         * A new list on every call, so each rail gets its own FormStep objects.
         */
        private fun headSteps() = listOf(
            FormStep(l("employees_basic_information"), Icons.Filled.Person),
            FormStep(l("employees_login_info"), Icons.Filled.Lock),
            FormStep(l("rpos_people_wiz_job"), Icons.Filled.Work),
        )
    }

    init {
        tabletSteps = FormSteps(
            headSteps() + GROUPS.map { (group, icon) ->
                FormStep(l("rpos_people_perm_group_$group"), iconOf(icon))
            },
        )
        phoneSteps = FormSteps(
            headSteps() + FormStep(l("employees_permission_info"), Icons.Filled.ToggleOn),
        )
        wizardSteps = FormSteps(
            headSteps() +
                GROUPS.map { (group, icon) -> FormStep(l("rpos_people_perm_group_$group"), iconOf(icon)) } +
                FormStep(l("rpos_people_wiz_review"), Icons.Filled.Checklist),
        )
        // draw() fills the rails, so it must run after all three are built.
        draw(first)
        // Taken once from the first form and left unchanged by later draws.
        openedName = "${first.fields.firstName.orEmpty()} ${first.fields.lastName.orEmpty()}".trim()
    }
}
