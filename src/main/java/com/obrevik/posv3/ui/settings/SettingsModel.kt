package com.obrevik.posv3.ui.settings

/**
 * Field kinds named for display only.
 */
private val SHOWN_ONLY = setOf("shown", "note", "heading", "web")

/**
 * Destination tax keys; shares no key with DESTINATION_OFF.
 */
private val DESTINATION_ON = setOf(
    "default_tax_code", "default_tax_category", "default_tax_jurisdiction",
)
/**
 * Fixed-rate tax keys: included flag plus two rate/name pairs.
 */
private val DESTINATION_OFF = setOf(
    "tax_included", "default_tax_1_rate", "default_tax_1_name",
    "default_tax_2_rate", "default_tax_2_name",
)
/** Invoice, quote and work-order keys. */
private val INVOICING = setOf(
    "sales_invoice_format", "recv_invoice_format",
    "invoice_default_comments", "invoice_email_message", "invoice_type",
    "sales_quote_format", "line_sequence", "last_used_invoice_number",
    "last_used_quote_number", "quote_default_comments",
    "work_order_enable", "work_order_format", "last_used_work_order_number",
)

/** The work-order format and number keys. */
private val WORK_ORDERS = setOf("work_order_format", "last_used_work_order_number")

/**
 * Every INVOICING key except invoice_type and line_sequence.
 */
private val POSTED_AGAIN = setOf(
    "sales_invoice_format", "sales_quote_format", "recv_invoice_format",
    "invoice_default_comments", "invoice_email_message", "last_used_invoice_number",
    "last_used_quote_number", "quote_default_comments", "work_order_enable",
    "work_order_format", "last_used_work_order_number",
)
