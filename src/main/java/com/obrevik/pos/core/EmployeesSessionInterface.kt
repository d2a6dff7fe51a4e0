package com.obrevik.pos.core

/**
 * Remote steps pair up: build with a xRequest call, then hand its status and body to the matching
 * readX. addRequest and editRequest may give null. list, save and delete take no request. save and
 * delete take a now string, while request builders take Unix time.
 */
interface EmployeesSessionInterface {
    /** The screen config (columns + page size). */
    fun screen(): EmployeesScreen

    /** The jobs list request. */
    fun jobsRequest(unixNow: Long): OfficeRequest

    /** Parse the jobs response into a form. */
    fun readJobs(status: UShort, body: String): EmployeeForm

    /** The add form (new) or a row's edit form (existing). */
    fun form(personId: Long?): EmployeeForm

    /** Form-level validation of the fields. */
    fun check(fields: EmployeeFields): List<EmployeeProblem>

    /** Persist a validated form; the caller reads the verdict. */
    fun save(personId: Long?, fields: EmployeeFields, now: String): EmployeeSaved

    /** The add request. */
    fun addRequest(fields: EmployeeFields, unixNow: Long): OfficeRequest?

    /** The parsed add verdict. */
    fun readAdd(fields: EmployeeFields, status: UShort, body: String): EmployeeSaved

    /** The edit request. */
    fun editRequest(personId: Long, fields: EmployeeFields, unixNow: Long): OfficeRequest?

    /** The parsed edit verdict. */
    fun readEdit(personId: Long, fields: EmployeeFields, status: UShort, body: String): EmployeeSaved

    /** The delete request for a row. */
    fun deleteRequest(personId: Long, unixNow: Long): OfficeRequest

    /** The parsed delete verdict. */
    fun readDelete(
        personId: Long, done: Long, status: UShort, body: String,
    ): EmployeesDeleted

    /** A page of employees for the query. */
    fun list(query: EmployeesQuery): EmployeesList

    /** Delete the given people. */
    fun delete(personIds: List<Long>, now: String): EmployeesDeleted?

    companion object
}
