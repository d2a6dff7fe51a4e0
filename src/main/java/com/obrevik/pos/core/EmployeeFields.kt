/*
 * Holds one employee form as a single record. grants and branches are non-null lists, so "none
 * chosen" is an empty list; every other field is a nullable String.
 */
package com.obrevik.pos.core

/**
 * What the employee form holds, as typed; null means left empty.
 */
data class EmployeeFields(
    var firstName: String?,
    var lastName: String?,
    var gender: String?,
    var email: String?,
    var phoneNumber: String?,
    var address1: String?,
    var address2: String?,
    var city: String?,
    var state: String?,
    var zip: String?,
    var country: String?,
    var comments: String?,
    var username: String?,
    var password: String?,
    var repeatPassword: String?,
    var language: String?,
    var grants: List<String>,
    var branchesMode: String?,
    var branches: List<String>,
) {
    /**
     * The empty companion lets extensions be called as EmployeeFields.something().
     */
    companion object
}
