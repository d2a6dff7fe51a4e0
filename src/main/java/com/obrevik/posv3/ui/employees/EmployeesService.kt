package com.obrevik.posv3.ui.employees

import com.obrevik.pos.core.EmployeeFields
import com.obrevik.pos.core.EmployeeForm
import com.obrevik.pos.core.EmployeeProblem
import com.obrevik.pos.core.EmployeeSaved
import com.obrevik.pos.core.EmployeesDeleted
import com.obrevik.pos.core.EmployeesList
import com.obrevik.pos.core.EmployeesQuery
import com.obrevik.pos.core.EmployeesScreen
import com.obrevik.pos.core.EmployeesSession
import com.obrevik.posv3.shop.PeopleList
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import com.obrevik.posv3.shop.sync.OfficeCarrier
import com.obrevik.posv3.shop.sync.OfficeSync
import java.io.File
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The employees screen service. Locally it works on the opened shop's
 * employees session and keeps the cached name list in step with what it
 * changes. Online it asks the office instead, and updates the names the same
 * way.
 *
 * Calls are run one at a time, so an [EmployeesSession] is safe to use from
 * any thread.
 */
class EmployeesService private constructor(
    private val employees: EmployeesSession,
    /** The device file the cached names belong in, for [forget]. */
    private val file: String,
) {
    /** One call at a time, however many sides ask. */
    private val queue = Mutex()

    /**
     * The lock is held across the switch to the IO dispatcher, so only one piece of session work
     * runs at a time.
     */
    private suspend fun <T> run(work: (EmployeesSession) -> T): T {
        queue.withLock {
            return withContext(Dispatchers.IO) {
                work(employees)
            }
        }
    }

    suspend fun screen(): EmployeesScreen = run { it.screen() }

    suspend fun list(query: EmployeesQuery): EmployeesList = run { it.list(query) }

    suspend fun form(personId: Long?): EmployeeForm = run { it.form(personId) }

    /**
     * Save, updating the cached name when the save was offline or the person
     * is already in the name list.
     */
    suspend fun save(personId: Long?, fields: EmployeeFields, now: String): EmployeeSaved =
        run {
            val saved = it.save(personId, fields, now)
            if (saved is EmployeeSaved.Saved) {
                val existing = PeopleList.load(file)
                val known = existing.any { person -> person.id == saved.personId }
                // A person saved online and not yet in the name list is not added here. Only
                // offline saves add new names.
                if (saved.offline || known) {
                    PeopleList.remember(file, saved.personId, saved.name, saved.username)
                }
            }
            saved
        }

    suspend fun check(fields: EmployeeFields): List<EmployeeProblem> =
        run { it.check(fields) }

    /**
     * Delete, taking the names of removed people out of the cached list.
     * A delete that removed no one leaves the list alone.
     */
    suspend fun delete(personIds: List<Long>, now: String): EmployeesDeleted = run {
        val deleted = it.delete(personIds, now)
        if (deleted.removed.isNotEmpty()) {
            forget(file, deleted.removed.toSet())
        }
        deleted
    }

    // The same screen, done with the office rather than with this machine.

    /** The employee form with its jobs, from the office. */
    suspend fun jobsOnline(carrier: OfficeCarrier): EmployeeForm = OfficeSync.ask(
        carrier,
        { employees.jobsRequest(ShopClock.unixNow()) },
    ) { code, body -> employees.readJobs(code, body) }

    /**
     * Save through the office. Add or edit follows the employee, just as
     * offline.
     */
    suspend fun saveOnline(carrier: OfficeCarrier, personId: Long?, fields: EmployeeFields): EmployeeSaved {
        val saved = if (personId == null) {
            OfficeSync.ask(
                carrier,
                { employees.addRequest(fields, ShopClock.unixNow()) },
            ) { code, body -> employees.readAdd(fields, code, body) }
        } else {
            OfficeSync.ask(
                carrier,
                { employees.editRequest(personId, fields, ShopClock.unixNow()) },
            ) { code, body -> employees.readEdit(personId, fields, code, body) }
        }
        if (saved is EmployeeSaved.Saved) {
            withContext(Dispatchers.IO) {
                if (PeopleList.load(file).any { it.id == saved.personId }) {
                    PeopleList.remember(file, saved.personId, saved.name, saved.username)
                }
            }
        }
        return saved
    }

    /**
     * Delete through the office, one employee at a time, stopping once a
     * delete no longer moves the done count.
     */
    suspend fun deleteOnline(carrier: OfficeCarrier, personIds: List<Long>): EmployeesDeleted {
        val removed = mutableListOf<Long>()
        var done = 0L
        var last: EmployeesDeleted? = null

        // Repeated ids are asked for once only; [5, 5, 7] sends 5 and then 7.
        for (id in personIds.distinct()) {
            // Copied into a val so the reader gets the done count from before this delete, not a
            // later value of the var.
            val expecting = done
            val batch = OfficeSync.ask(
                carrier,
                { employees.deleteRequest(id, ShopClock.unixNow()) },
            ) { code, body -> employees.readDelete(id, expecting, code, body) }
            last = batch
            removed += batch.removed
            // A delete that leaves the done count where it was ends the loop, so no later ids are
            // sent. With ids 5 and 7: if 5 moves done from 0 to 1 and 7 still reports 1, the loop
            // stops after 7.
            if (batch.done == done) break
            done = batch.done
        }

        // An empty id list leaves this null and throws IllegalArgumentException.
        val deleted = requireNotNull(last) { "no employee to delete" }
        if (removed.isNotEmpty()) {
            withContext(Dispatchers.IO) { forget(file, removed.toSet()) }
        }
        // The reply is the last batch, but with every id removed across all batches.
        return deleted.copy(removed = removed.toList())
    }

    companion object {
        /**
         * The service for [session], opened once and shared.
         */
        suspend fun forSession(session: Session): EmployeesService = opening.withLock {
            // The WeakHashMap is not thread-safe, so every read and write goes through its
            // monitor.
            synchronized(opened) { opened[session] }?.let { return@withLock it }
            val employees = withContext(Dispatchers.IO) {
                session.keep(session.shop.openEmployees())
            }
            EmployeesService(employees, session.device.file).also {
                synchronized(opened) { opened[session] = it }
            }
        }

        /**
         * Weak keys let a service go once its session is no longer held elsewhere.
         */
        private val opened = WeakHashMap<Session, EmployeesService>()
        private val opening = Mutex()

        /** Take away the cached names of people who have gone. */
        private fun forget(file: String, gone: Set<Long>) {
            val people = PeopleList.load(file)
            // Leaves the file untouched when no cached person is among the gone ids.
            if (people.isEmpty() || people.none { it.id in gone }) return

            var array = JSONArray()
            people.filterNot { it.id in gone }.forEach { person ->
                array.put(
                    JSONObject()
                        .put("Id", person.id)
                        .put("Name", person.name)
                        .put("Username", person.username ?: JSONObject.NULL),
                )
            }

            val path = PeopleList.pathFor(file)
            // Written beside the list and then renamed over it, so a half-written file never takes
            // the list's place.
            val temp = File("${path.path}.tmp")
            temp.writeText(array.toString(2))
            // If the rename fails, the old list is deleted and the rename tried once more.
            if (!temp.renameTo(path)) {
                path.delete()
                temp.renameTo(path)
            }
        }
    }
}
