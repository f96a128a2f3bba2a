/*
 * Reads the Wi-Fi IPv4 address from the application's WifiManager and prints it low byte first, so
 * 0x0514A8C0 becomes 192.168.20.5.
 */
package com.valtavel.holoball.utils

import android.content.Context
import android.net.wifi.WifiManager
import com.tamsiree.rxkit.RxTool

object WifiUtils {
    /**
     * The phone's Wi-Fi IPv4 address, dotted; WifiInfo keeps it little-endian.
     */
    fun getIpAddress(): String {
        val wifiManager = RxTool.getContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val ip = wifiManager.connectionInfo.ipAddress
        return "${ip and 0xFF}.${ip shr 8 and 0xFF}.${ip shr 16 and 0xFF}.${ip shr 24 and 0xFF}"
    }
}
