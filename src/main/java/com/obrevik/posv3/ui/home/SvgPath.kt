package com.obrevik.posv3.ui.home

import androidx.compose.ui.graphics.Path

/**
 * Parses a small SVG path subset — `M`, `L`, and cubic `C`, plus `Z` — and builds a
 * Compose [Path].
 */
object SvgPath {
    /** Tokenises `d` into commands; lower-case commands are read as absolute ones. */
    fun parse(d: String): List<PathCommand> {
        val commands = mutableListOf<PathCommand>()
        var command = ' '
        val numbers = mutableListOf<Float>()

        // Pairs are read for M and L and sixes for C, and a short trailing group is dropped. Pairs
        // after the first M pair become lines.
        fun flush() {
            when (command) {
                'M' -> numbers.chunked(2).filter { it.size == 2 }.forEachIndexed { i, p ->
                    commands += if (i == 0) PathCommand.Move(p[0], p[1]) else PathCommand.Line(p[0], p[1])
                }
                'L' -> numbers.chunked(2).filter { it.size == 2 }.forEach { commands += PathCommand.Line(it[0], it[1]) }
                'C' -> numbers.chunked(6).filter { it.size == 6 }
                    .forEach { commands += PathCommand.Cubic(it[0], it[1], it[2], it[3], it[4], it[5]) }
            }
            numbers.clear()
        }

        for (match in token.findAll(d)) {
            val t = match.value
            val isCommand = t.length == 1 && t[0].isLetter()
            if (isCommand) {
                // Numbers belong to the command before them, so they are emitted before the
                // command changes.
                flush()
                command = t[0].uppercaseChar()
                // Numbers after Z, or before any command, fall into no case and are discarded.
                if (command == 'Z') commands += PathCommand.Close
            } else {
                t.toFloatOrNull()?.let { numbers += it }
            }
        }
        flush()
        return commands
    }

    /**
     * Commas and spaces are not tokens, so they only separate; "1-2" splits into 1 and -2.
     */
    private val token = Regex("[MCLZmclz]|-?(?:[0-9]+\\.?[0-9]*|\\.[0-9]+)(?:[eE][-+]?[0-9]+)?")

    /** Builds a [Path] from [commands], mapping each SVG coordinate through [x] / [y]. */
    fun toPath(commands: List<PathCommand>, x: (Float) -> Float, y: (Float) -> Float): Path {
        val path = Path()
        for (c in commands) when (c) {
            is PathCommand.Move -> path.moveTo(x(c.x), y(c.y))
            is PathCommand.Line -> path.lineTo(x(c.x), y(c.y))
            is PathCommand.Cubic -> path.cubicTo(x(c.x1), y(c.y1), x(c.x2), y(c.y2), x(c.x), y(c.y))
            PathCommand.Close -> path.close()
        }
        return path
    }
}
