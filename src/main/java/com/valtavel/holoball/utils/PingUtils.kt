/*
 * Lowercase hex, two digits per byte: bytes 0x0A, 0xFF give "0aff".
 */
package com.valtavel.holoball.utils

object PingUtils {
    fun bytes2Hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
