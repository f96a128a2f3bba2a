/*
 * Callback contract with three methods, each of which receives the MainImageInfo item the action
 * applies to.
 */
package com.valtavel.holoball.presenter

import com.valtavel.holoball.bean.MainImageInfo

interface SendDataView {
    fun onSelect(item: MainImageInfo)
    fun onGoEdit(item: MainImageInfo)
    fun onEditName(item:MainImageInfo)
}
