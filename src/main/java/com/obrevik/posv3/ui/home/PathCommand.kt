/*
 * Describes a path as data: each command moves to, draws a line or cubic curve to, or closes the
 * shape.
 */
package com.obrevik.posv3.ui.home

sealed interface PathCommand {
    data class Move(
        val x: Float,
        val y: Float,
    ) : PathCommand

    data class Line(
        val x: Float,
        val y: Float,
    ) : PathCommand

    /**
     * Cubic curve ending at (x, y), with (x1, y1) and (x2, y2) as its two control points.
     */
    data class Cubic(
        val x1: Float,
        val y1: Float,
        val x2: Float,
        val y2: Float,
        val x: Float,
        val y: Float,
    ) : PathCommand

    data object Close : PathCommand
}
