/*
 * Contract for a loading indicator, implemented by BaseActivity.
 */
package com.valtavel.holoball.base

interface BaseView {
    fun showLoading()
    fun showLoading(text: String)
    fun hideLoading()
}
