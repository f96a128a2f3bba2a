/*
 * Shows the media files kept in the app's temp folder in a grid and sends the ones the user
 * selects, in selection order, to a device over a socket. On the first run the folder is created
 * and filled from the bundled "imgs" assets; later the user can add, rename and delete files here.
 * Images go out as one payload. A video is first cut into one frame every 100 ms, with the length
 * capped by the device's free space. Each file uses a four-step exchange (announce, chunks, end,
 * display), each step waiting for its own ack. Background send threads report through sticky
 * EventBus events, and each SendEndEvent starts the next selected file.
 */
package com.valtavel.holoball.ui.activity

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.text.InputType
import androidx.recyclerview.widget.GridLayoutManager
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tamsiree.rxkit.RxTool
import com.tamsiree.rxkit.view.RxToast
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.valtavel.holoball.R
import com.valtavel.holoball.base.BaseActivity
import com.valtavel.holoball.bean.DeviceInfo
import com.valtavel.holoball.bean.MainImageInfo
import com.valtavel.holoball.bean.event.SendEndEvent
import com.valtavel.holoball.bean.event.SendEvent
import com.valtavel.holoball.bean.event.SocketErrorEvent
import com.valtavel.holoball.constant.CommonConstant
import com.valtavel.holoball.ext.onClick
import com.valtavel.holoball.presenter.SendDataView
import com.valtavel.holoball.ui.adapter.SendDataAdapter
import com.valtavel.holoball.ui.widget.SendMultipleFileDialog
import com.valtavel.holoball.utils.FileUtil
import com.valtavel.holoball.utils.GlideEngine
import com.valtavel.holoball.utils.ImageUtil
import com.valtavel.holoball.utils.MyLog
import com.valtavel.holoball.utils.NewSendSocket
import com.valtavel.holoball.utils.SendDataUtil
import com.valtavel.holoball.utils.StringMatchesUtil
import com.elrifen.bean.event.AddImageEvent
import java.io.File
import java.io.IOException
import java.net.Socket
import java.util.Date
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_send_data.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import wseemann.media.FFmpegMediaMetadataRetriever

/**
 * The SendDataView overrides (onGoEdit, onSelect, onEditName) are the per-item entry points; the
 * adapter is built with this activity in initRes.
 */
class SendDataActivity : BaseActivity(), SendDataView {
    var mAdapter: SendDataAdapter? = null
    /**
     * Selected items in the order they were picked; that order is both the send order and the
     * numbering shown by onSelect.
     */
    var selectData: MutableList<MainImageInfo>? = mutableListOf()


    /**
     * Order matters: initRes builds the adapter and tempDir before initView attaches it and
     * initData fills the shared list. The bus is registered first so sticky events reach this
     * screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_send_data)
        initPermission()
        initRes()
        initView()
        initProgressBar()
        initData()
    }

    /**
     * Set in initRes to the "temp" folder under the app's external files directory.
     */
    private var tempDir = ""
    /**
     * Device free space from DeviceInfo, lowered after each sent file, in the same units as
     * oneImgByte.
     */
    private var freeSpace: Int = 0
    private var oneImgByte: Int = 0
    private var progressBar: SendMultipleFileDialog? = null
    /**
     * Amount charged against freeSpace when the current file finishes: one image's worth for a
     * picture, frame count times oneImgByte for a video.
     */
    private var sendByte: Int = 0
    /**
     * Index into selectData of the file being sent; the progress dialog shows it as "n/total".
     */
    private var sendPosition = 0
    private fun initProgressBar() {
        progressBar = SendMultipleFileDialog(this)
        progressBar!!.setProgressBarText("")
    }

    /**
     * Assets are copied only when the folder does not exist yet. Files the user deletes later are
     * therefore not restored.
     */
    private fun initData() {
        val tempPath = File(tempDir)
        if (!tempPath.exists()) {
            tempPath.mkdir()
            val list: Array<String>? = try {
                assets.list("imgs")
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
            if (list != null && list.isNotEmpty()) {
                for (fileName in list) {
                    ImageUtil.copyAssetsFile(this, "imgs/$fileName", tempDir, fileName)
                }
            }
        }
        // Only .png, .jpg, .gif and .mp4 files are listed, with a case-sensitive check; other
        // files are ignored. A video's duration is stored in whole seconds.
        tempPath.listFiles().forEach { file ->
            if (file.isFile) {
                if (file.path.endsWith(".png") || file.path.endsWith(".jpg")) {
                    images.add(MainImageInfo(file.absolutePath, false, Date(file.lastModified()).time, CommonConstant.type_img, 0))
                } else if (file.path.endsWith(".gif")) {
                    images.add(MainImageInfo(file.absolutePath, false, Date(file.lastModified()).time, CommonConstant.type_gif, 0))
                } else if (file.path.endsWith(".mp4")) {
                    images.add(
                        MainImageInfo(
                            file.absolutePath,
                            false,
                            Date(file.lastModified()).time,
                            CommonConstant.type_video,
                            getVideoDuration(file.absolutePath)
                        )
                    )
                }
            }
        }
        notifyImg()

    }

    /**
     * Sorts by modification time ascending, then reverses the list, so the newest file comes
     * first.
     */
    private fun notifyImg() {
        if (images.size > 1) {
            images.let { list ->
                list.sortBy {
                    it.time
                }
            }
        }
        images.reverse()
        // images is the list given to the adapter in initRes, so every change to it is followed by
        // this refresh.
        mAdapter?.notifyDataSetChanged()
    }

    private var deviceInfo: DeviceInfo? = null
    private var ip = ""
    private var type = 1
    /**
     * One retriever shared by getVideoInfo, getVideoDuration(url) and frame grabbing. Frames come
     * from whichever file was set as its data source last.
     */
    private var mmr: FFmpegMediaMetadataRetriever? = null
    val images = mutableListOf<MainImageInfo>()
    private fun initRes() {
        newSendSocket = NewSendSocket.getInstance()
        socket = newSendSocket?.socket
        mmr = FFmpegMediaMetadataRetriever()
        tempDir = "${getExternalFilesDir(null)?.path}/temp"
        mAdapter = SendDataAdapter(this)
        mAdapter?.setNewInstance(images)
        selectData = mutableListOf()
        // A missing or wrong "info" extra makes freeSpace throw, so the screen cannot open without
        // DeviceInfo.
        deviceInfo = intent.getSerializableExtra("info") as? DeviceInfo
        freeSpace = (deviceInfo?.freeSpace ?: throw NullPointerException()).toInt()
        MyLog.e("meixi", "freeSpace==$freeSpace")
        oneImgByte = ImageUtil.getOneImgByte()
    }

    private fun initView() {
        recyclerView.adapter = mAdapter
        // Three-column grid.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        tvTy.onClick {
            startActivity<DiyImageNewActivity>()
        }
        ivPhoto.onClick {
            // Single pick of an image or a video. The result is added through AddImageEvent, which
            // this activity receives itself in onAddImageEvent.
            EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setCount(1)
                .enableSystemCamera(false)
                .filter("image", "video")
                .start(object : SelectCallback() {
                    override fun onResult(
                        photos: java.util.ArrayList<Photo>?,
                        paths: java.util.ArrayList<String>?,
                        isOriginal: Boolean
                    ) {
                        if (photos != null && photos.size > 0) {
                            val currentPhoto = photos[0]
                            MyLog.e("meixi", "currentPhoto?.path==${currentPhoto.path}")
                            if (currentPhoto.path.toString().contains("content://")) {
                                currentPhoto.path = FileUtil.getRealPathFromUri(this@SendDataActivity, currentPhoto.path.toString())
                            } else {
                                currentPhoto.path = FileUtil.copyFile(currentPhoto.path.toString())
                            }
                            EventBus.getDefault()
                                .post(AddImageEvent(currentPhoto.path, File(currentPhoto.path).lastModified()))
                        }
                    }
                })
        }
        rlDelete.onClick {

            if (selectData!!.size > 0) {
                QMUIDialog.MessageDialogBuilder(this)
                    .setTitle(R.string.dialog_notice)
                    .setMessage(R.string.Delete_files)
                    .addAction(
                        getString(R.string.no)
                    ) { dialog, _ -> dialog.dismiss() }
                    .addAction(
                        getString(R.string.yes)
                    ) { dialog, _ ->
                        dialog.dismiss()
                        // Each selected file is deleted from storage and removed from the list
                        // before the selection is cleared.
                        selectData?.forEach { info ->
                            FileUtil.deleteFile(File(info.path))
                            images.remove(info)
                        }
                        selectData?.clear()
                        mAdapter?.notifyDataSetChanged()
                    }
                    .create(R.style.CommonDialogTheme).show()
            } else {
                RxToast.normal(getString(R.string.select_file))
            }

        }
        rlSend.onClick {
            // Sending always starts again from the first selected file.
            sendPosition = 0
            if (selectData!!.size > 0) {
                sendData(sendPosition)
            } else {
                RxToast.normal(getString(R.string.select_file))
            }
        }
    }

    /**
     * Sends one selected file. Later files are started by onSendEnd, not by a loop here.
     */
    private fun sendData(position: Int) {
        if (isHaveSpace()) {
            // Resets the byte offset so that sendData(fileName, data) begins with the start
            // announcement.
            currentIndex = 0
            val currentPath = selectData!![position].path
            val currentFile = File(currentPath)
            // Videos are chosen by the .mp4 suffix. Every other type, GIF included, goes through
            // the bitmap payload path on a background thread.
            if (currentPath.endsWith(".mp4")) {
                try {
                    editVideo(currentPath)
                } catch (e: Exception) {
                    MyLog.e("meixi", "e==${e.message}")
                }
            } else {
                showLoading()
                sendByte = oneImgByte
                thread {
                    sendData(currentFile.name, SendDataUtil.getBitmapSendData(currentPath))
                }
            }
        } else {
            RxToast.normal(getString(R.string.no_space))
        }
    }

    /**
     * At least four images' worth of space is required. Example: oneImgByte 100 needs freeSpace of
     * 400 or more.
     */
    private fun isHaveSpace(): Boolean {
        return freeSpace >= oneImgByte * 4
    }

    private fun getVideoDuration(): Long {
        // Keeps three images' worth of space free plus one more, then allows 100 ms of video per
        // remaining image. Example: freeSpace 1000, oneImgByte 100 gives (700/100 − 1) × 100 = 600
        // ms, or the real length if that is shorter. Frames at 0..600 are 7, costing 700.
        val result = ((freeSpace - oneImgByte * 3) / oneImgByte - 1).coerceAtLeast(0) * 100L
        return minOf(result, videoDuration)
    }

    private var videoDuration = 0L
    private val videoRate = 10
    /**
     * getVideoInfo must run first because it sets videoDuration and orientation.
     */
    private fun editVideo(currentPath: String) {
        getVideoInfo(currentPath)
        val currentFile = File(currentPath)
        // A zero duration, meaning unreadable or unparsable, returns silently with no loading or
        // message.
        if (videoDuration != 0L) {
            videoDuration = getVideoDuration()
            MyLog.e("meixi", "videoDuration==$videoDuration")
            showLoading()
            thread {
                val bitmaps = mutableListOf<Bitmap>()
                // Frames are taken every 100 ms from 0 to the capped duration inclusive. A null
                // frame is skipped, but its progress is still posted.
                for (i in 0..videoDuration step 100) {
                    val bitmap = cutVideoFrame(i)
                    bitmap?.also {
                        bitmaps.add(it)
                    }
                    EventBus.getDefault().postSticky(
                        SendEvent(
                            getString(R.string.is_cutting),
                            (if (videoDuration > 0) i * 100 / videoDuration else 100L).toInt()
                        )
                    )
                }
                // Charges only the frames actually obtained.
                sendByte = bitmaps.size * oneImgByte
                MyLog.e("meixi", "bitmaps.size==${bitmaps.size}")
                // Unlike the image path, the video path drops the current socket and connects
                // again before sending.
                newSendSocket?.close(socket)
                socket = newSendSocket?.connect(CommonConstant.ip, CommonConstant.port)
                sendData(currentFile.name, SendDataUtil.getBitmapSendData(bitmaps))
            }
        }
    }

    /**
     * Set true only after the device acks the start announcement with 1; the chunk loop depends on
     * it.
     */
    private var isSending = false
    private var socket: Socket? = null
    private var newSendSocket: NewSendSocket? = null
    /**
     * Byte offset into the current payload. Zero also means the start announcement has not been
     * sent yet.
     */
    private var currentIndex = 0
    /**
     * Runs on a worker thread and blocks on receiveInt for each ack. An ack of −1 at any step
     * posts SocketErrorEvent and stops the transfer.
     */
    private fun sendData(fileName: String, sendData: ByteArray) {
        MyLog.e("meixi", "sendData")
        isSending = false
        //发送宣告 1
        if (currentIndex == 0) {
            // Step 1 announces the file name and payload size. The length passed is the framed
            // length from getSendDataLength.
            var ack: Int?
            newSendSocket?.send(
                socket, SendDataUtil.sendCommonData(
                    SendDataUtil.getStartSendData(fileName, sendData.size), CommonConstant.send_start
                ), 0, SendDataUtil.getSendDataLength(
                    SendDataUtil.getStartSendData(
                        fileName, sendData.size
                    )
                )
            )
            // Reads until the ack is 1. Other values, and null, are read again.
            do {
                ack = newSendSocket?.receiveInt(socket)
                if (ack != null && ack == -1) {
                    EventBus.getDefault().postSticky(SocketErrorEvent())
                    return
                }
            } while (!(ack != null && ack == 1))
            isSending = true
            EventBus.getDefault().postSticky(SendEvent(getString(R.string.is_sending), 0))
        }
        //发送内容 2
        while (isSending && currentIndex < sendData.size) {
            // Chunks are 1024 bytes, and each frame is 7 bytes longer than its data. Example: 2500
            // bytes go as 1024, 1024 and 452, sent with lengths 1031, 1031 and 459. Progress is
            // 40, 81 and 100.
            if (sendData.size - currentIndex > 1024) {
                val chunk = ByteArray(1024)
                for (i in 0 until 1024) {
                    chunk[i] = sendData[currentIndex + i]
                }
                newSendSocket?.send(
                    socket, SendDataUtil.sendCommonData(
                        chunk, CommonConstant.send
                    ), 0, 1031
                )
                currentIndex += 1024
            } else {
                // A remainder of exactly 1024 bytes also lands here as the last chunk.
                val chunk = ByteArray(sendData.size - currentIndex)
                for (i in 0 until sendData.size - currentIndex) {
                    chunk[i] = sendData[currentIndex + i]
                }
                newSendSocket?.send(
                    socket, SendDataUtil.sendCommonData(
                        chunk, CommonConstant.send
                    ), 0, sendData.size - currentIndex + 7
                )
                currentIndex = sendData.size
            }

            var ack: Int?
            do {
                ack = newSendSocket?.receiveInt(socket)
                if (ack != null && ack == -1) {
                    EventBus.getDefault().postSticky(SocketErrorEvent())
                    return
                }
            } while (ack == null || ack != 2)
            EventBus.getDefault().postSticky(
                SendEvent(
                    getString(R.string.is_sending),
                    currentIndex * 100 / sendData.size
                )
            )
        }
        // Step 3 sends the end command (7 bytes framed) and waits for ack 3. Step 4 then tells the
        // device to display the named file.
        if (currentIndex >= sendData.size) {
            var ack: Int?
            //发送结束 3
            newSendSocket?.send(
                socket, SendDataUtil.sendCommonData(
                    CommonConstant.send_end
                ), 0, 7
            )
            do {
                ack = newSendSocket?.receiveInt(socket)
                if (ack != null && ack == -1) {
                    EventBus.getDefault().postSticky(SocketErrorEvent())
                    return
                }
            } while (ack == null || ack != 3)
            //发送图片资源设置 4
            newSendSocket?.send(
                socket, SendDataUtil.sendCommonData(
                    SendDataUtil.getDisplaySendData(fileName), CommonConstant.display
                ), 0, SendDataUtil.getSendDataLength(
                    SendDataUtil.getDisplaySendData(
                        fileName
                    )
                )
            )
            // Advances before SendEndEvent is posted, so onSendEnd sees the index of the next
            // file.
            sendPosition++
            EventBus.getDefault().postSticky(SendEndEvent())
            // Reset so that the next file starts with its announcement.
            currentIndex = 0
            MyLog.e("meixi", "end")
        }

    }

    /**
     * Requests the storage group. Both grant and denial callbacks are empty.
     */
    private fun initPermission() {
        AndPermission.with(this)
            .runtime()
            .permission(
                Permission.Group.STORAGE
            )
            .onGranted {
            }
            .onDenied {
            }
            .start()
    }

    private var orientation = "0"
    /**
     * Sets orientation (default "0") and videoDuration in milliseconds. A duration that cannot be
     * parsed becomes 0, and any exception returns with whatever was set so far.
     */
    private fun getVideoInfo(url: String) {
        try {
            mmr?.setDataSource(url)
            orientation = mmr?.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) ?: "0"
            mmr?.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION)?.also { value ->
                videoDuration = try {
                    value.toLong()
                } catch (e: NumberFormatException) {
                    0
                }
            } ?: return
        } catch (e: Exception) {
            return
        }
    }

    /**
     * Returns the length in whole seconds, for example 12345 ms gives 12. It also stores the
     * milliseconds in videoDuration. Missing metadata throws.
     */
    private fun getVideoDuration(url: String): Int {
        mmr?.setDataSource(url)
        val result = mmr?.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION)
        result?.also { value ->
            videoDuration = try {
                value.toLong()
            } catch (e: NumberFormatException) {
                0
            }
        }
        return (result?.toInt() ?: throw  NullPointerException()) / 1000
    }

    /**
     * Passes the item and the current freeSpace to EditActivity.
     */
    override fun onGoEdit(item: MainImageInfo) {
        startActivity<EditActivity>(
            "info" to item,
            "freeSpace" to freeSpace
        )
    }

    /**
     * Toggles every list entry whose path matches. selectData gets no duplicates, and a deselected
     * entry is removed from it.
     */
    override fun onSelect(item: MainImageInfo) {

        images.forEach { info ->
            if (item.path == info.path) {
                info.isSelect = !info.isSelect
                if (info.isSelect) {
                    if (!(selectData?.contains(info)
                            ?: throw  NullPointerException())
                    ) {
                        selectData?.add(info)
                    }
                } else {
                    selectData?.remove(info)
                }

            }
        }
        // With two or more selected, each selected entry's position is its 1-based place in
        // selectData: pick A then B and A shows 1, B shows 2. With one or none, every position is
        // reset to 0.
        if (selectData?.size!! > 1) {
            for (i in 1..selectData?.size!!) {
                images.forEach { info ->
                    if (selectData!![i - 1].path == info.path) {
                        info.position = i
                    }
                }
            }
        } else {
            images.forEach { info ->
                info.position = 0
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * The dialog stays open on rejected input because dismiss is called only on success.
     */
    override fun onEditName(item: MainImageInfo) {
        val formerName = File(item.path).name


        val editBuilder = QMUIDialog.EditTextDialogBuilder(this)
        editBuilder.setTitle(getString(R.string.device_name_set))
            .setDefaultText(formerName.substringBeforeLast("."))
            .setInputType(InputType.TYPE_CLASS_TEXT)
            .addAction(
                getString(R.string.no)
            ) { dialog, _ -> dialog.dismiss() }
            .addAction(
                getString(R.string.yes)
            ) { dialog, _ ->
                val editText = editBuilder.editText
                val newName = editText.text.toString()
                // Names with special characters, empty names and names over 28 characters are
                // refused with a toast.
                if (StringMatchesUtil.compileExChar(newName)) {
                    RxToast.normal(RxTool.getContext().resources.getString(R.string.no_special_text))
                    return@addAction
                }
                if (newName.isEmpty()) {
                    RxToast.normal(getString(R.string.name_null))
                } else if (newName.length > 28) {
                    RxToast.normal(getString(R.string.File_name_too_long))
                } else {
                    // FileUtil.createFile gets the old path and the new base name. Its returned
                    // file's path replaces the path of every matching entry.
                    val createFile = FileUtil.createFile(item.path, newName)
                    MyLog.e("meixi", "createFile.path==${createFile.path}")
                    MyLog.e("meixi", "createFile.name==${createFile.name}")
                    dialog.dismiss()
                    images.forEach { info ->
                        if (info.path == item.path) {
                            info.path = createFile.path
                        }
                    }
                    mAdapter?.notifyDataSetChanged()
                }
            }
            .create(R.style.CommonDialogTheme).show()
        // Places the caret after the text before the first dot; for "photo.png" that is 5, the end
        // of the default text.
        val length = formerName.split(".")[0].length
        editBuilder.editText.setSelection(length)
    }

    /**
     * Releases the shared retriever; this throws if it is already null.
     */
    override fun onDestroy() {
        super.onDestroy()
        mmr?.release() ?: throw  NullPointerException()
        mmr = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the worker threads' progress can update the dialog. Each
     * event re-shows the dialog if it is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSendEvent(sendEvent: SendEvent) {
        hideLoading()
        progressBar?.also {
            if (!it.isShowing) {
                it.show()
            }
            it.setProgress(sendEvent.progress)
            it.setProgressBarText(sendEvent.msg + "\r\t" + sendEvent.progress + "%")
            it.setCurrentPosition("${(sendPosition + 1)}/${selectData!!.size}")
            // Closes the dialog at 100%. The next cutting or sending event shows it again.
            if (sendEvent.progress == 100) {
                it.dismiss()
            }
        }
    }

    /**
     * Sticky and on the main thread, so the call that starts the next file runs on the UI thread
     * and opens its own worker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSendEnd(sendEndEvent: SendEndEvent) {
        // Charged for every finished file, using the size recorded for the file just sent, before
        // the next file's space check and size.
        freeSpace -= sendByte
        // sendPosition has already been advanced in sendData, so this tests whether another
        // selected file remains.
        if (sendPosition < selectData!!.size) {
            runOnUiThread {
                sendData(sendPosition)
            }
        } else {
            // After the last file, the selection is cleared and every item is unmarked.
            sendPosition = 0
            runOnUiThread {
                selectData?.clear()
                images.forEach { info ->
                    info.isSelect = false
                }
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * No thread mode is given, so this runs on the posting thread; the album callback posts it.
     */
    @Subscribe
    fun onAddImageEvent(addImageEvent: AddImageEvent) {
        // An unrecognised extension keeps the image type.
        var type = CommonConstant.type_img
        if (addImageEvent.path.endsWith(".png") || addImageEvent.path.endsWith(".jpg")) {
            type = CommonConstant.type_img
        } else if (addImageEvent.path.endsWith(".gif")) {
            type = CommonConstant.type_gif
        } else if (addImageEvent.path.endsWith(".mp4")) {
            type = CommonConstant.type_video
        }
        val info = MainImageInfo(
            addImageEvent.path, false, addImageEvent.time, type, if (type == CommonConstant.type_video) {
                // Only videos read a duration, which also overwrites videoDuration.
                getVideoDuration(addImageEvent.path)
            } else {
                0
            }
        )
        images.add(info)
        notifyImg()
    }

    /**
     * Ends the transfer on the UI side. The socket is closed and set to null, and the retry loops
     * have already returned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSocketErrorEvent(socketErrorEvent: SocketErrorEvent) {
        hideLoading()
        progressBar?.also {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        newSendSocket?.close(socket)
        socket = null
    }

    protected fun getVideoFrame(time: Long): Bitmap? {
        // The millisecond offset is multiplied by 970 and passed to getFrameAtTime, which takes
        // microseconds. Example: 500 becomes 485000.
        val currentTime = time * 970
        return (mmr ?: throw NullPointerException()).getFrameAtTime(currentTime, MediaMetadataRetriever.OPTION_CLOSEST)
    }

    /**
     * Rotates each frame by the rotation that getVideoInfo read for the current video.
     */
    protected fun cutVideoFrame(time: Long): Bitmap? {
        val bitmap = getVideoFrame(time)
        return bitmap?.let {
            ImageUtil.rotateBitmap(orientation.toInt(), it)
        }
    }

}
