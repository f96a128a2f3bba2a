// Stand-in for RxTool (the library is not served): keeps the application context.
package com.tamsiree.rxkit

import android.content.Context

object RxTool {
    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context
    }

    fun getContext(): Context = context
}
