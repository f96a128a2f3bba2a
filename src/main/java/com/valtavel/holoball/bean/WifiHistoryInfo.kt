/*
 * Saved Wi-Fi record made of three strings, all defaulting to empty.
 */
package com.valtavel.holoball.bean

class WifiHistoryInfo(var wifiName: String = "", var wifiPsw: String = "", var time: String = "")
