/*
 * Reads the saved Wi-Fi entries from the user preference string set. Each entry is split into
 * name, password and time by their key prefixes. The list shows them sorted by the time text,
 * newest first, in a RecyclerView adapter.
 */
package com.valtavel.holoball.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.valtavel.holoball.R
import com.valtavel.holoball.base.BaseActivity
import com.valtavel.holoball.bean.WifiHistoryInfo
import com.valtavel.holoball.constant.CommonConstant
import com.valtavel.holoball.ext.onClick
import com.valtavel.holoball.ui.adapter.WifiHistoryAdapter
import com.valtavel.holoball.utils.UserSPUtils
import kotlinx.android.synthetic.main.activity_wifi_history.*

/**
 * The Wi-Fi entries that WifiSetActivity saved, newest first.
 */
class WifiHistoryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_history)
        ivBack.onClick { finish() }
        val adapter = WifiHistoryAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Each entry reads "wifi_name:N&wifi_psw:P&wifi_time:T"; the time's pattern sorts as text.
        adapter.setNewInstance(UserSPUtils.getStringSet(CommonConstant.wifi_set_history).map { entry ->
            val info = WifiHistoryInfo()
            // A part with none of the three prefixes is skipped. A missing part leaves that field
            // as WifiHistoryInfo initialises it.
            entry.split("&").forEach {
                when {
                    it.startsWith(CommonConstant.wifi_set_name) -> info.wifiName = it.removePrefix(CommonConstant.wifi_set_name)
                    it.startsWith(CommonConstant.wifi_set_psw) -> info.wifiPsw = it.removePrefix(CommonConstant.wifi_set_psw)
                    it.startsWith(CommonConstant.wifi_set_time) -> info.time = it.removePrefix(CommonConstant.wifi_set_time)
                }
            }
            // Every entry yields one row, even one whose parts all failed to match.
            info
        }.sortedByDescending { it.time }.toMutableList())
    }
}
