/*
 * The main screen talks to a holographic display device over a socket, but only when the phone's
 * Wi-Fi address is in the 192.168.20.x range. From onResume, getContentData starts a Timer. Every
 * 3 seconds the timer connects or reuses the socket, asks for device info, and once per resume
 * also asks for the play list. Each request sends a command and then polls for a reply on a worker
 * thread. The "&"-separated reply is parsed and drawn on the UI thread via runOnUiThread. The
 * shared flags isLoadDeviceInfo and isLoadPlayList decide when the connected layout appears, and
 * isDisplay pauses polling while a display request waits for its reply.
 */
package com.valtavel.holoball.ui.activity

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.recyclerview.widget.LinearLayoutManager

import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.tamsiree.rxkit.RxTool
import com.tamsiree.rxkit.view.RxToast
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.valtavel.holoball.R
import com.valtavel.holoball.base.BaseActivity
import com.valtavel.holoball.bean.DeviceInfo
import com.valtavel.holoball.bean.PlayListInfo
import com.valtavel.holoball.bean.event.SocketErrorEvent
import com.valtavel.holoball.constant.CommonConstant
import com.valtavel.holoball.ext.onClick
import com.valtavel.holoball.ext.setVisible
import com.valtavel.holoball.ui.adapter.PlayListAdapter
import com.valtavel.holoball.utils.AppManager
import com.valtavel.holoball.utils.LanguageUtil
import com.valtavel.holoball.utils.MyLog
import com.valtavel.holoball.utils.NewSendSocket
import com.valtavel.holoball.utils.SendDataUtil
import com.valtavel.holoball.utils.StringMatchesUtil
import com.valtavel.holoball.utils.UserSPUtils
import com.valtavel.holoball.utils.WifiUtils

import java.net.Socket
import java.util.Timer
import java.util.TimerTask

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class MainActivity : BaseActivity() {

    /**
     * Every send and receive in this screen uses this connection. It is assigned only on the Timer
     * thread in getContentData and read from the other worker threads, so a request made before
     * the first tick passes null.
     */
    var socket: Socket? = null
    var newSendSocket: NewSendSocket? = null
    /**
     * Created empty in initRes, refilled by showPlayListUI with media entries only, and handed to
     * playListAdapter. Item positions from the adapter index straight into it.
     */
    var playList: MutableList<PlayListInfo>? = null
    /**
     * Filled field by field from the key=value device reply. It is also passed as an extra to
     * SendDataActivity.
     */
    var currentDeviceInfo: DeviceInfo? = null
    /**
     * Set true when polling starts and cleared only in showConnectUI. While it is true, list taps
     * only show a toast.
     */
    var isLoading =false
    private var mNormalPopup: QMUIPopup? = null
    private var playListAdapter: PlayListAdapter? = null
    /**
     * showConnectUI runs only after both this flag and isLoadPlayList are true. onResume clears
     * both when the Wi-Fi check fails, so a later connection has to load both again.
     */
    private var isLoadDeviceInfo = false
    private var isLoadPlayList = false
    /**
     * True while display() waits for its reply. Timer ticks skip all socket work in that time, so
     * a poll's request and reply don't mix with the display reply on the shared socket.
     */
    private var isDisplay=false

    private var timer: Timer? = null
    /**
     * Refreshed on every onResume and checked only by isConnect.
     */
    private  var ip=""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        EventBus.getDefault().register(this)
        initPermission()
        initRes()
        initView()
    }

    /**
     * Set when WifiSetActivity returns result 111. The next onResume then skips reconnecting
     * exactly once and leaves the no-connection layout showing.
     */
    private var isReset = false
    /**
     * True from onResume until the first getPlayList call ends. This limits timer ticks to one
     * play-list request per resume, while device info is asked for on every tick.
     */
    private var isResume = false
    override fun onResume() {
        super.onResume()
        isResume = true
        ip = WifiUtils.getIpAddress()
        MyLog.e("meixi", "ip==" + ip)
        if (isReset) {
            isReset = false
        } else {
            // A failed subnet check never starts the timer, so nothing touches the socket until
            // the next resume.
            if (isConnect()) {
                showLoading()
                getContentData()
            } else {
                isLoadDeviceInfo = false
                isLoadPlayList = false
                showNoConnectUI()
            }
        }

    }

    override fun onPause() {
        super.onPause()
        MyLog.e("meixi", "onStop")
        // onPause and onStop both stop the timer. The second call does nothing because the first
        // one nulls the field.
        stopTimer()
    }

    override fun onStop() {
        super.onStop()
        MyLog.e("meixi", "onStop")
        stopTimer()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }

    /**
     * Cancelling drops all scheduled ticks. Nulling the field lets getContentData create a fresh
     * Timer, since a cancelled Timer cannot schedule again.
     */
    private fun stopTimer() {
        if (null != timer) {
            timer!!.cancel()
            timer = null
        }
    }

    private fun initPermission() {
        AndPermission.with(this)
            .runtime()
            .permission(Permission.Group.STORAGE)
            .onGranted {

            }
            .onDenied {

            }
            .start()
    }


    private fun initView() {
        // The adapter is created in initRes, which onCreate calls before this method, so the
        // RecyclerView gets a non-null adapter.
        recyclerView.adapter = playListAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        rlFormat.onClick {
            showFormatDialog()
        }
        rlUpload.onClick {
            startActivity<SendDataActivity>("info" to currentDeviceInfo)
        }
        // display() sleeps and blocks while it waits for the device, so it runs on a new thread.
        // The position is checked against the current list size because the list can be rebuilt
        // between the tap and the thread running.
        playListAdapter?.setOnItemClickListener { _, _, position ->
            if (isLoading) {
                RxToast.normal("Is loading Data,please try again letter")
            } else {
                showLoading()
                thread {
                    if (position < playList?.size ?: throw  NullPointerException()){
                        display(playList?.get(position)?.name.toString())
                    }
                }
            }

        }
        // getPlayList blocks for up to about 2.2 s, so it runs off the UI thread. It ends the
        // refresh itself through showPlayListUI or on timeout.
        mSmartRefreshLayout.setOnRefreshListener {
            thread {
                getPlayList()
            }
        }
        mSmartRefreshLayout.setEnableLoadMore(false)
        llUnConnect.onClick {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
        ivSetting.onClick {
            if (mNormalPopup != null) {
                mNormalPopup?.show(ivSetting)
            }
        }
        tvLanguage.onClick {
            showSetLanguageDialog()
        }
    }

    /**
     * Only the "yes" action starts format(). Both actions close the dialog first.
     */
    private fun showFormatDialog() {
        QMUIDialog.MessageDialogBuilder(this)
            .setTitle(R.string.dialog_notice)
            .setMessage(
                R.string.dialog_format
            )
            .addAction(getString(R.string.no),
                QMUIDialogAction.ActionListener { dialog, index -> dialog.dismiss() })
            .addAction(getString(R.string.yes),
                QMUIDialogAction.ActionListener { dialog, index ->
                    dialog.dismiss()
                    format()
                })
            .create(
                R.style.CommonDialogTheme
            ).show()
    }


    /**
     * Builds the socket singleton reference, the list and its adapter, the empty device model, and
     * the settings popup. initView relies on all of these, so this must run first.
     */
    private fun initRes() {
        newSendSocket = NewSendSocket.getInstance()

        playListAdapter = PlayListAdapter()
        playList = ArrayList()

        currentDeviceInfo = DeviceInfo()
        val settingList =
            mutableListOf(
                getString(R.string.device_name_set),
                getString(R.string.wifi_set),
                getString(R.string.angle_set)
            )
        val adapter =
            ArrayAdapter(this, R.layout.simple_list_item, settingList)
        val onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            when (position) {
                0 -> {
                    showSetDeviceNameDialog()
                }
                1 -> {
                    // Request code 100 is the one onActivityResult matches.
                    startActivityForResult<WifiSetActivity>(100)
                }
                2 -> {
                    startActivity<AngleSetActivity>()
                }
            }
            if (mNormalPopup != null) mNormalPopup!!.dismiss()
        }

        mNormalPopup = QMUIPopups.listPopup(
            this,
            QMUIDisplayHelper.dp2px(this, 150),
            QMUIDisplayHelper.dp2px(this, 300),
            adapter,
            onItemClickListener
        )
            .animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
            .preferredDirection(QMUIPopup.DIRECTION_TOP)
            .shadow(true)
            .offsetYIfTop(QMUIDisplayHelper.dp2px(this, 5))
            .skinManager(QMUISkinManager.defaultInstance(this))

    }

    /**
     * Item 0 stores "zh" and any other item stores "en". All activities are then finished and a
     * new MainActivity is started, so the whole screen is rebuilt after the setting is stored.
     */
    private fun showSetLanguageDialog() {
        val items = ArrayList<String>()
        items.add("中文")
        items.add("English")
        val dialog = QMUIDialog.MenuDialogBuilder(this)
            .addItems(items.toTypedArray()) { dialog, which ->
                if (which == 0) {
                    LanguageUtil.setLanguage("zh")
                } else {
                    LanguageUtil.setLanguage("en")
                }
                dialog.dismiss()
                AppManager.instance.finishAllActivity()
                startActivity<MainActivity>()
            }
            .create()
        dialog.show()
    }

    private fun showSetDeviceNameDialog() {
        val editTextDialogBuilder = QMUIDialog.EditTextDialogBuilder(this)
        editTextDialogBuilder.setTitle(getString(R.string.set_device_name))
            .setDefaultText(currentDeviceInfo?.deviceName)
            .setInputType(InputType.TYPE_CLASS_TEXT)
            .addAction(getString(R.string.no),
                QMUIDialogAction.ActionListener { dialog, _ -> dialog.dismiss() })
            .addAction(getString(R.string.yes),
                QMUIDialogAction.ActionListener { dialog, _ ->
                    val text = editTextDialogBuilder.editText.text.toString()

                    if (StringMatchesUtil.compileExChar(text)) {
                        RxToast.normal(RxTool.getContext().resources.getString(R.string.no_special_text))
                        return@ActionListener
                    }

                    if (text.isEmpty()) {
                        RxToast.normal(getString(R.string.name_null))
                    } else {
                        // The limit is on UTF-8 bytes, not characters. Eleven Chinese characters
                        // take 3 bytes each, 33 in all, and are rejected, while 32 ASCII letters
                        // pass.
                        if (text.toByteArray().size > 32) {
                            RxToast.normal(getString(R.string.File_name_too_long))
                        } else {
                            setDeviceName(text)
                            dialog.dismiss()
                        }

                    }
                    dialog.dismiss()
                })
            .create(
                R.style.CommonDialogTheme
            ).show()

        // The selection is set after show(), placing the cursor at the end of the current name. It
        // is skipped when there is no name.
        currentDeviceInfo?.deviceName?.length?.let { editTextDialogBuilder.editText.setSelection(it) }


    }


    /**
     * Sends the name command, waits a fixed 200 ms, and reads one reply. Unlike the polling loops,
     * there is no retry. Loading is hidden and the name label updated only when the reply isn't
     * "close".
     */
    private fun setDeviceName(name: String) {
        showLoading()
        thread {
            newSendSocket?.send(
                socket,
                SendDataUtil.sendCommonData(
                    SendDataUtil.getDeviceNameSendData(
                        name
                    ), CommonConstant.set_device_name
                ),
                0,
                SendDataUtil.getSendDataLength(
                    SendDataUtil.getDeviceNameSendData(
                        name
                    )
                )
            )
            try {
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            val receive = newSendSocket?.receive(socket).toString()
            if (receive.length >= 0 && receive != "close") {
                runOnUiThread {
                    hideLoading()
                    tvName.text = name
                }
            }
        }
    }

    /**
     * Matches only the Wi-Fi settings request (100) with result 111. isReset stops the following
     * onResume from reconnecting straight away.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == 111) {
            showNoConnectUI()
            hideLoading()
            isReset = true
        }

    }


    /**
     * The only place isLoading is cleared. It runs once both the device info and the play list
     * have arrived.
     */
    private fun showConnectUI() {
        hideLoading()
        isLoading =false
        llUnConnect.setVisible(false)
        llDeviceInfo.setVisible(true)
        mSmartRefreshLayout.setVisible(true)
        llControl.setVisible(true)

    }

    private fun showNoConnectUI() {
        llUnConnect.setVisible(true)
        llDeviceInfo?.setVisible(false)
        mSmartRefreshLayout.setVisible(false)
        llControl.setVisible(false)
    }

    /**
     * The task runs on the Timer's own thread, first at once and then every 3000 ms. Each tick
     * blocks for up to about 2.2 s per request, so the requests stay sequential. The timer is
     * created only when the field is null, so a second call without stopTimer adds another task to
     * the same Timer.
     */
    private fun getContentData() {
        showLoading()
        isLoading =true
        if (null == timer) {
            timer = Timer()
        }
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                if (!isDisplay){
                    // Connects again whenever the singleton reports no connection, so a dropped
                    // link is retried on the next tick. The elvis throw fires only if
                    // newSendSocket is null.
                    if (!(newSendSocket?.isConnect() ?: throw  NullPointerException())) {
                        socket = newSendSocket?.connect(CommonConstant.ip, CommonConstant.port)
                    } else {
                        socket = newSendSocket?.socket
                    }
                    getDeviceInfo()
                    if (isResume){
                        getPlayList()
                    }
                }
            }

        }, 0, 3000)
    }

    private fun isConnect(): Boolean {
        return ip.startsWith("192.168.20.")
    }


    /**
     * Runs on the calling thread, either the Timer or the refresh thread. The receive loop makes
     * 11 attempts, with i from 0 to 10, each after 200 ms. If every attempt is empty, only the
     * refresh spinner stops and isLoadPlayList stays false, so the connected layout is not shown.
     */
    fun getPlayList() {
        newSendSocket?.send(
            socket,
            SendDataUtil.sendCommonData("", CommonConstant.play_list),
            0,
            SendDataUtil.getSendDataLength("")
        )
        var data: String
        var i = 0
        while (true) {
            try {
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            data = newSendSocket?.receive(socket,"getPlayList") ?: throw  NullPointerException()
            if (data.isNotEmpty()) {
                runOnUiThread { showPlayListUI(data) }
                isResume=false
                return
            }
            if (i == 10) {
                break
            }
            i++
        }
        runOnUiThread { mSmartRefreshLayout.finishRefresh() }
        isResume=false
    }

    /**
     * Uses the same 11-attempt, 200 ms loop as getPlayList. On timeout nothing changes on screen,
     * and the next tick tries again.
     */
    private fun getDeviceInfo() {
        newSendSocket?.send(
            socket,
            SendDataUtil.sendCommonData(CommonConstant.device_info),
            0,
            SendDataUtil.getSendDataLength("")
        )
        var data: String
        var i = 0
        while (true) {
            try {
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            data = newSendSocket?.receive(socket,"getDeviceInfo") ?: throw  NullPointerException()
            if (data.isNotEmpty()) {
                runOnUiThread {
                    showDeviceInfoUI(data)
                }
                return
            }
            if (i == 10) {
                break
            }
            i++
        }
    }

     /**
      * Blocks its thread for up to 11 × 200 ms. A reply "playing=a.mp4" splits into "" and
      * "a.mp4", and only the entry with that exact name is marked as playing. A reply without that
      * prefix only hides loading. On timeout only isDisplay is cleared.
      */
     fun display(name: String) {
        MyLog.e("meixi","display")
        isDisplay=true
        newSendSocket?.send(
            socket,
            SendDataUtil.sendCommonData(SendDataUtil.getDisplaySendData(name), CommonConstant.display),
            0,
            SendDataUtil.getSendDataLength(
                SendDataUtil.getDisplaySendData(name)
            )
        )

        var data: String
        var i = 0
        while (true) {
            try {
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            data = newSendSocket?.receive(socket,"display") ?: throw  NullPointerException()
            if (data.isNotEmpty()) {
                runOnUiThread {
                    hideLoading()
                    MyLog.e("meixi","display data=="+data)
                    if (data.startsWith("playing=")){
                        playList?.forEach {
                            it.isPlay = it.name == data.split("playing=")[1]
                        }
                        playListAdapter?.setNewInstance(playList)
                        playListAdapter?.notifyDataSetChanged()
                    }
                }
                isDisplay=false
                return
            }
            if (i == 10) {
                break
            }
            i++
        }
        isDisplay=false
    }

    private fun showDeviceInfoUI(data: String) {
        if (data.isNotEmpty()) {
            // "close" is returned from the same receive call as real data and is never parsed as
            // fields.
            if (data == "close") return
            MyLog.e("meixi", "data==" + data)
            isLoadDeviceInfo = true
            // The reply is a list of "key=value" pairs joined by "&". Each pair is matched by
            // substring, not by exact key; Version by its start, so HardVersion doesn't match it.
            data.trim().split("&").forEach {
                if (it.contains("DeviceName"))
                    // Only this key takes the text after the last "=". "DeviceName=my=ball" gives
                    // "ball", while the other keys keep everything after the first "=".
                    currentDeviceInfo?.deviceName = it.substring(it.lastIndexOf("=") + 1)
                if (it.contains("DeviceID"))
                    currentDeviceInfo?.deviceID = it.substring(it.indexOf("=") + 1)
                if (it.contains("LEDs")) {
                    currentDeviceInfo?.LEDs = it.substring(it.indexOf("=") + 1)
                    // The counts are saved as Ints. A value that isn't numeric throws
                    // NumberFormatException on the Timer-driven UI update.
                    UserSPUtils.putInt("led_count", currentDeviceInfo?.LEDs?.toInt() ?: throw  NullPointerException())
                }
                if (it.contains("Resolution")) {
                    currentDeviceInfo?.resolution = it.substring(it.indexOf("=") + 1)
                    UserSPUtils.putInt("line_count", currentDeviceInfo?.resolution?.toInt() ?: throw  NullPointerException())
                }
                if (it.contains("Capacity"))
                    currentDeviceInfo?.capacity = it.substring(it.indexOf("=") + 1)
                if (it.contains("FreeSpace"))
                    currentDeviceInfo?.freeSpace = it.substring(it.indexOf("=") + 1)
                if (it.contains("HardVersion"))
                    currentDeviceInfo?.hardVersion = it.substring(it.indexOf("=") + 1)
                if (it.startsWith("Version"))
                    currentDeviceInfo?.version = it.substring(it.indexOf("=") + 1)
                // Any pair containing "playing" is stored. The text after the first "=" is what
                // play-list entries are compared with.
                if (it.contains("playing"))
                    currentDeviceInfo?.playing = it.substring(it.indexOf("=") + 1)
            }
            tvName.text = getString(R.string.device_name) + currentDeviceInfo?.deviceName
            tvId.text = getString(R.string.device_id) + currentDeviceInfo?.deviceID
            tvVersion.text =
                getString(R.string.device_version) + currentDeviceInfo?.version + "-" + currentDeviceInfo?.hardVersion
            // Percentage used, in Long math so that used bytes times 100 can't overflow. For
            // capacity 1000 and free 250 it is 750 * 100 / 1000 = 75. A capacity of 0 throws
            // ArithmeticException.
            pbSpace.progress =
                (((currentDeviceInfo?.capacity?.toInt()
                    ?: throw  NullPointerException()) - (currentDeviceInfo?.freeSpace?.toInt()
                    ?: throw  NullPointerException())) * 100L / (currentDeviceInfo?.capacity?.toInt()
                    ?: throw  NullPointerException())).toInt()
            // Capacity and free space are read as Int byte counts, and both the used and the total
            // values pass through getSize.
            tvSpace.text =
                getString(R.string.device_space) +
                        getSize(
                            (currentDeviceInfo?.capacity?.toInt()
                                ?: throw  NullPointerException()) - (currentDeviceInfo?.freeSpace?.toInt() ?: throw  NullPointerException())
                        ) + "/" +
                        getSize(currentDeviceInfo?.capacity?.toInt() ?: throw  NullPointerException())
            MyLog.e("meixi", "isLoadPlayList==" + isLoadPlayList)
            // Once the list is loaded, each device-info reply re-marks which entry is playing and
            // rebinds the adapter. Before that, the list is left to showPlayListUI.
            if (isLoadPlayList) {
                playList?.forEach {
                    it.isPlay = it.name == currentDeviceInfo?.playing
                }
                val inflater = LayoutInflater.from(this)
                val parent = recyclerView.parent as ViewGroup
                val view: View = inflater.inflate(R.layout.view_common_add, parent, false)
                playListAdapter?.setEmptyView(view)

                playListAdapter?.setNewInstance(playList)
                playListAdapter?.notifyDataSetChanged()
            }

            if (isLoadDeviceInfo && isLoadPlayList)
                showConnectUI()

        }
    }

    /**
     * Converts bytes to MiB with one decimal place in the default locale. For example, 1572864
     * gives "1.5M".
     */
    private fun getSize(space: Int): String {
        val f = (space.toFloat()) / (1024 * 1024)
        return String.format("%.1f", f) + "M"
    }


    /**
     * Keeps only non-blank entries with no "playing=" and with an .mp4, .jpg, .png or .gif ending,
     * in any case. "a.MP4&b.txt&playing=a.MP4" gives a single video entry "a.MP4". The name is
     * trimmed, but the extension and playing checks use the untrimmed text.
     */
    private fun showPlayListUI(data: String) {
        if (data.isNotEmpty()) {
            if (data == "close") return
            playList?.clear()
            data.trim().split("&").forEach {
                val info = PlayListInfo()
                if (it.trim().isNotEmpty() && !it.contains("playing=")) {
                    info.name = it.trim()
                    var isMedia = false
                    if (it.lowercase().endsWith(".mp4")) {
                        isMedia = true
                        info.type = CommonConstant.type_video
                    } else if (it.lowercase().endsWith(".jpg") || it.lowercase().endsWith(".png") || it.lowercase().endsWith(
                            ".gif"
                        )
                    ) {
                        isMedia = true
                        info.type = CommonConstant.type_img
                    }
                    info.isPlay = it == currentDeviceInfo?.playing
                    if (isMedia) {
                        playList?.add(info)
                    }
                }
            }
            val inflater = LayoutInflater.from(this)
            val parent = recyclerView.parent as ViewGroup
            val view: View = inflater.inflate(R.layout.view_common_add, parent, false)
            playListAdapter?.setEmptyView(view)

            playListAdapter?.setNewInstance(playList)
            playListAdapter?.notifyDataSetChanged()
            mSmartRefreshLayout.finishRefresh()

        }
        // Reached for any reply except "close". If device info has already arrived, the connected
        // layout is shown here.
        isLoadPlayList = true
        if (isLoadDeviceInfo)
            showConnectUI()

    }


    /**
     * Sends the format command and blocks until receiveInt returns. The list is then cleared and
     * free space set to capacity only in the model. The space views are redrawn when the next
     * device-info reply arrives.
     */
    private fun format() {
        showLoading()
        thread {
            newSendSocket?.send(
                socket,
                SendDataUtil.sendCommonData(CommonConstant.format),
                0,
                SendDataUtil.getSendDataLength("")
            )
            val ack = newSendSocket?.receiveInt(socket) ?: throw NullPointerException()
            runOnUiThread {
                hideLoading()
                RxToast.normal("Format success")
                playList?.clear()
                val inflater = LayoutInflater.from(this)
                val parent = recyclerView.parent as ViewGroup
                val view: View = inflater.inflate(R.layout.view_common_add, parent, false)
                playListAdapter?.setEmptyView(view)
                playListAdapter?.notifyDataSetChanged()
                if (currentDeviceInfo!=null) {
                    currentDeviceInfo?.let { it.freeSpace = currentDeviceInfo?.capacity.toString() }
                }
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSocketError(socketErrorEvent: SocketErrorEvent) {
    }
}
