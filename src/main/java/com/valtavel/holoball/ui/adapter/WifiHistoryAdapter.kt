/*
 * Binds each WifiHistoryInfo to a row showing its stored time, then its Wi-Fi name and password,
 * each after a localized label.
 */
package com.valtavel.holoball.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valtavel.holoball.R
import com.valtavel.holoball.bean.WifiHistoryInfo

class WifiHistoryAdapter : BaseQuickAdapter<WifiHistoryInfo, BaseViewHolder>(R.layout.adapter_wifi_history) {
    override fun convert(helper: BaseViewHolder, item: WifiHistoryInfo) {
        helper.setText(R.id.tvTime, item.time)
        // The label and the value are joined with no separator.
        helper.setText(R.id.tvName, context.getString(R.string.account) + item.wifiName)
        helper.setText(R.id.tvPsw,context.getString(R.string.psw)+ item.wifiPsw)
    }
}
