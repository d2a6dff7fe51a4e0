package com.obrevik.pos.core

/**
 * One pick on a menu: [value] is the value chosen; [words] names the thing it stands for.
 */
data class WordedChoice(var value: String, var words: WordPart) {
    /**
     * copy() is shallow: the copy shares the same mutable WordPart in words.
     */
    companion object
}
