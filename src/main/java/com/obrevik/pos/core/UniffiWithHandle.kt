/*
 * Empty singleton object with no members.
 */
package com.obrevik.pos.core

object UniffiWithHandle {
}
