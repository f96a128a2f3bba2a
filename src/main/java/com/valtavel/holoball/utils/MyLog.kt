/*
 * Wraps android.util.Log for error, info and debug output, gated by the compile-time DEBUG_MODE
 * flag. With that flag false, every method returns without logging anything. When enabled,
 * messages over 1024 characters are split into 1024-character pieces, and each piece is logged as
 * its own entry so no single entry grows too long. The one-argument e always uses a fixed tag,
 * while the others take the tag from the caller.
 */
package com.valtavel.holoball.utils

import android.util.Log

class MyLog {
    companion object {
        // 日志调试开关
        const val DEBUG_MODE: Boolean = false

        @JvmStatic
        fun e(content: String) {
            // DEBUG_MODE is a const false, so the whole body below is skipped. Changing that
            // constant is the only switch that enables output from all four methods.
            if (DEBUG_MODE)
                if (content.length > 1024) {
                    // Integer division counts the full chunks. A 2500-character message gives
                    // loopCount 2: the loop logs [0,1024) and [1024,2048), and the line after it
                    // logs [2048,2500).
                    val loopCount: Int = content.length / 1024
                    for (i in 0..loopCount - 1) {
                        val content1: String = content.substring(i * 1024, (i + 1) * 1024);
                        Log.e("meixi", "$content1")
                    }
                    Log.e("meixi", "${content.substring((loopCount) * 1024, content.length)}")
                } else {
                    Log.e("meixi", content)
                }

        }

        @JvmStatic
        fun e(tag: String, content: String) {
            if (DEBUG_MODE)
                if (content.length > 1024) {
                    // Same chunking as the single-argument e, but every piece goes under the
                    // caller's tag.
                    val loopCount: Int = content.length / 1024
                    for (i in 0..loopCount - 1) {
                        val content1: String = content.substring(i * 1024, (i + 1) * 1024);
                        Log.e(tag, "$content1")
                    }
                    Log.e(tag, "${content.substring((loopCount) * 1024, content.length)}")
                } else {
                    Log.e(tag, content)
                }

        }

        @JvmStatic
        fun i(tag: String, content: String) {
            if (DEBUG_MODE)
                if (content.length > 1024) {
                    val loopCount: Int = content.length / 1024
                    for (i in 0..loopCount - 1) {
                        val content1: String = content.substring(i * 1024, (i + 1) * 1024);
                        Log.i(tag, "$content1")
                    }
                    Log.i(tag, "${content.substring((loopCount) * 1024, content.length)}")
                } else {
                    Log.i(tag, content)
                }

        }

        @JvmStatic
        fun d(tag: String, content: String) {
            if (DEBUG_MODE)
                if (content.length > 1024) {
                    val loopCount: Int = content.length / 1024
                    for (i in 0..loopCount - 1) {
                        val content1: String = content.substring(i * 1024, (i + 1) * 1024);
                        Log.d(tag, "$content1")
                    }
                    Log.d(tag, "${content.substring((loopCount) * 1024, content.length)}")
                } else {
                    Log.d(tag, content)
                }

        }
    }
}
