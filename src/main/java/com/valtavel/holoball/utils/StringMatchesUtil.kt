/*
 * Finds any one of a fixed set of ASCII and full-width punctuation characters anywhere in a text.
 */
package com.valtavel.holoball.utils

object StringMatchesUtil {
    private val exChar = Regex("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"！￥…（）—【】‘；：”“’。，、？]")

    /**
     * True when the text holds a character that a file name or the protocol's & and = separators can't carry.
     */
    fun compileExChar(text: String): Boolean = exChar.containsMatchIn(text)
}
