package com.obrevik.posv3.ui.register

/**
 * Which panel the register's cart area shows.
 */
enum class Pane { CART, PAY }
