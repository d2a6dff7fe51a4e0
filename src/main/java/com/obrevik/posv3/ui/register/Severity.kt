/*
 * Four levels, whose ordinals rise from INFO to ERROR.
 */
package com.obrevik.posv3.ui.register

enum class Severity { INFO, SUCCESS, WARNING, ERROR }
