/*
 * Click and visibility helpers for views; hiding uses GONE, so the view frees its layout space.
 */
package com.valtavel.holoball.ext

import android.view.View

fun View.onClick(action: (View) -> Unit) = setOnClickListener(action)

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("setViewVisible")
fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)
