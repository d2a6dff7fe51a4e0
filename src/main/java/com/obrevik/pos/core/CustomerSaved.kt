/*
 * Outcome of a customer save: Saved holds a personId, Refused holds the form.
 */
package com.obrevik.pos.core

sealed class CustomerSaved {
  data class Saved(val personId: Long, val toast: Toast): CustomerSaved() {
    companion object
  }
  /**
   * Unlike in Saved, the Toast here may be null.
   */
  data class Refused(val form: CustomerForm, val toast: Toast?): CustomerSaved() {
    companion object
  }

  companion object
}
