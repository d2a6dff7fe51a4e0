/*
 * Pairs a setup step's number with its title text.
 */
package com.obrevik.posv3.ui.setup

class SetupStep(val number: Int, val title: String)
