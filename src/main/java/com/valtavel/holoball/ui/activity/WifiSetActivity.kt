/*
 * Checks a Wi-Fi name and password typed on screen, sends them to a connected device over a shared
 * socket, and on the device's reply sends a reset command and saves the settings to history.
 * initRes must run before the confirm button is used, because setWifi and reset both use the
 * socket it fetches. The socket exchange runs on a background thread, and UI work goes back
 * through runOnUiThread. The screen closes with result code 111 once reset finishes.
 */
package com.valtavel.holoball.ui.activity

import android.os.Bundle
import com.tamsiree.rxkit.view.RxToast
import com.valtavel.holoball.R
import com.valtavel.holoball.base.BaseActivity
import com.valtavel.holoball.constant.CommonConstant
import com.valtavel.holoball.ext.onClick
import com.valtavel.holoball.utils.DateUtil
import com.valtavel.holoball.utils.NewSendSocket
import com.valtavel.holoball.utils.SendDataUtil
import com.valtavel.holoball.utils.UserSPUtils
import java.net.Socket
import java.util.Date
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_wifi_set.*
import org.jetbrains.anko.startActivity

class WifiSetActivity : BaseActivity() {
    var newSendSocket: NewSendSocket? = null
    private var wifiModifySet: Set<String>? = null
    var socket: Socket? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_set)
        initRes()
        initView()
    }

    private fun initView() {
        ivBack.onClick { finish() }
        ivHistory.onClick {
            startActivity<WifiHistoryActivity>()
        }
        btConfirm.onClick {
            // The name limit counts encoded bytes (UTF-8 on Android), not characters, so a name of
            // 11 three-byte characters is 33 bytes and is rejected.
            if (etWifiName.text.toString().toByteArray().size > 32) {
                RxToast.normal(getString(R.string.wifi_name_too_long))
                return@onClick
            }
            // The password limits count UTF-16 characters, so a valid password is 8 to 32
            // characters long. The checks run in order, and only the first one that fails shows
            // its toast.
            if (etWifiPsw.text.toString().length > 32) {
                RxToast.normal(getString(R.string.wifi_psw_too_long))
                return@onClick
            }
            if (etWifiPsw.text.toString().length < 8) {
                RxToast.normal(getString(R.string.wifi_psw_too_short))
                return@onClick
            }
            if (etWifiPsw.text.toString() != etConfirmPsw.text.toString()) {
                RxToast.normal(getString(R.string.confirm_psw_different))
                return@onClick
            }
            setWifi(etWifiName.text.toString(), etWifiPsw.text.toString())
        }
    }

    private fun initRes() {
        // The socket is read once here, and setWifi and reset both use this reference.
        newSendSocket = NewSendSocket.getInstance()
        socket = newSendSocket?.socket
        wifiModifySet = setOf()
    }

    // Sends the Wi-Fi settings (command 8) and waits for the device's reply
    private fun setWifi(wifiName: String, wifiPsw: String) {
        showLoading()
        // Sending and receiving block, so they run off the main thread.
        thread {
            newSendSocket?.send(socket, SendDataUtil.sendCommonData(SendDataUtil.getWifiSendData(wifiName, wifiPsw), CommonConstant.wifi_info), 0, SendDataUtil.getSendDataLength(SendDataUtil.getWifiSendData(wifiName, wifiPsw)))
            try {
                // The 200 ms pause gives the device time to answer before the reply is read.
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            val reDatas = newSendSocket?.receive(socket).toString()
            if (reDatas.length >= 0) {
                // A "close" reply only stops the loading indicator and leaves the screen open. Any
                // other reply goes on to reset, still on the worker thread.
                if (reDatas == "close") {
                    runOnUiThread { hideLoading() }
                } else {
                    reset()
                }
            } else {
                runOnUiThread{hideLoading()}
            }
        }
    }

    // Sends command 10, then stores the new settings in the history and closes the screen
    fun reset() {
        // This runs on the caller's thread, which is the worker thread from setWifi, so only the
        // block passed to runOnUiThread touches views.
        newSendSocket?.send(socket, SendDataUtil.sendCommonData("", CommonConstant.reset), 0, SendDataUtil.getSendDataLength(""))
        try {
            Thread.sleep(200)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        runOnUiThread {
            hideLoading()
            var setHistory = mutableSetOf<String>()
            // The entry has the form "wifi_name:<name>&wifi_psw:<psw>&wifi_time:<timestamp>". The
            // fields are read now, not at send time.
            setHistory.add("wifi_name:" + etWifiName.text.toString() + "&wifi_psw:" + etWifiPsw.text.toString() + "&wifi_time:" + DateUtil.date2TimeStamp(Date(), "yyyy-MM-dd HH:mm:ss"))
            UserSPUtils.putStringSet("wifi_set_history",setHistory)
            setResult(111)
            finish()
        }
    }
}
