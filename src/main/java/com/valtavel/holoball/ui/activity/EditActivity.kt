/*
 * Shows one picture, GIF or video described by the MainImageInfo passed in the intent, and on the
 * send button turns it into raw frame bytes and streams them to a device over a shared socket.
 * Videos are sampled every 100 ms up to a length capped by the device's free space, GIFs give all
 * their frames and a PNG or JPG gives one frame, each converted to bytes by ImageUtil. sendData
 * then runs a fixed exchange: a start packet, chunks of up to 1024 bytes that each wait for an
 * acknowledgement, an end packet and a display command. The background threads report only through
 * sticky EventBus events, which main-thread subscribers turn into dialog updates, socket teardown
 * and a free-space deduction. initRes must run before initView, because initView reads the url and
 * type it sets.
 */
package com.valtavel.holoball.ui.activity

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import cn.jzvd.Jzvd

import com.bumptech.glide.Glide
import com.tamsiree.rxkit.RxTool
import com.tamsiree.rxkit.view.RxToast
import com.valtavel.holoball.R
import com.valtavel.holoball.base.BaseActivity
import com.valtavel.holoball.bean.MainImageInfo
import com.valtavel.holoball.bean.event.EditSendEndEvent
import com.valtavel.holoball.bean.event.EditSendEvent
import com.valtavel.holoball.bean.event.SocketErrorEvent
import com.valtavel.holoball.constant.CommonConstant
import com.valtavel.holoball.ext.onClick
import com.valtavel.holoball.ext.setVisible
import com.valtavel.holoball.ui.widget.SendMultipleFileDialog
import com.valtavel.holoball.utils.ImageUtil
import com.valtavel.holoball.utils.JZExoPlayer
import com.valtavel.holoball.utils.MyLog
import com.valtavel.holoball.utils.NewSendSocket
import com.valtavel.holoball.utils.SendDataUtil

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.net.Socket

import kotlin.concurrent.thread
import kotlin.math.max
import kotlin.math.min

import kotlinx.android.synthetic.main.activity_edit.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pl.droidsonroids.gif.GifDrawable

import wseemann.media.FFmpegMediaMetadataRetriever

class EditActivity : BaseActivity() {

    /**
     * Shared sender from initRes; socket starts as its current socket, is replaced when a video
     * send reconnects, and is closed and cleared on a socket error.
     */
    private var newSendSocket: NewSendSocket? = null
    private var socket: Socket? = null
    private var progressBar: SendMultipleFileDialog? = null

    private var info: MainImageInfo? = null
    private var type: Int = 0
    /**
     * Free space from the "freeSpace" intent extra, in the same unit as oneImgByte; it gates
     * sending, caps video length and is reduced by sendByte after each completed send.
     */
    private var freeSpace = 0
    /**
     * Metadata duration in milliseconds; editVideo overwrites it with the value capped by free
     * space.
     */
    private var videoDuration = 0L
    private var mmr: FFmpegMediaMetadataRetriever? = null
    var url: String = ""
    /**
     * Rotation in degrees as text from the video metadata, parsed with toInt in cutVideoFrame.
     */
    private var orientation: String = "0"
    private val videoRate: Int = 10

    /* 是否正在发送数据 */
    private var isSending = false
    /**
     * Byte size of one frame, the unit used for all free-space accounting.
     */
    var oneImgByte = 0
    /**
     * Amount taken from freeSpace when EditSendEndEvent arrives: one frame for a picture or GIF,
     * the frame count times oneImgByte for a video.
     */
    var sendByte = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering first means sticky events still held by EventBus are delivered now, before
        // initRes fills freeSpace and before the progress dialog exists.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_edit)
        initRes()
        initView()
        initProgressBar()
    }

    private fun showPlayer(url: String) {
        MyLog.e("meixi", "url==${url}")
        mPlayer.onStatePlaying()
        mPlayer.setUp(url, "", Jzvd.SCREEN_WINDOW_NORMAL)
        // Starts playback only if this player is not already the one playing.
        if (!mPlayer.isCurrentPlay) {
            mPlayer.startVideo()
        }
    }

    private fun initProgressBar() {
        progressBar = SendMultipleFileDialog(this@EditActivity)
        progressBar?.setProgressBarText("")
    }

    private fun initPlayer() {
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Jzvd.setMediaInterface(JZExoPlayer())
        mPlayer.batteryTimeLayout.setVisible(false)
        mPlayer.batteryLevel.setVisible(false)
        mPlayer.titleTextView.setVisible(false)
        mPlayer.mRetryLayout.setVisible(false)
        mPlayer.backButton.setVisible(false)
        mPlayer.startButton.setVisible(false)
        mPlayer.bottomProgressBar.setVisible(false)
        mPlayer.fullscreenButton.setVisible(false)
        mPlayer.findViewById<SeekBar>(R.id.bottom_seek_progress).visibility = View.GONE
        mPlayer.findViewById<TextView>(R.id.current).visibility = View.GONE
        mPlayer.findViewById<TextView>(R.id.total).visibility = View.GONE
        try {
            // Errors are swallowed, leaving orientation at "0" and videoDuration at 0.
            mmr?.setDataSource(info?.path)
            orientation = mmr?.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) ?: "0"
            val duration =
                mmr?.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION)
            if (duration != null) {
                videoDuration = try {
                    duration.toLong()
                } catch (e: NumberFormatException) {
                    // A non-numeric duration becomes 0, so editVideo then cuts only the frame at 0
                    // ms.
                    0
                }

            }
            MyLog.e("meixi", "videoDuration==${videoDuration}")
        } catch (e: Exception) {
        }

    }

    private var screenWidth = 0
    private var screenHeight = 0

    private fun initView() {
        val dm = resources.displayMetrics
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        // Makes the preview area a square as wide as the screen.
        frameLayout.layoutParams = LinearLayout.LayoutParams(screenWidth, screenWidth)
        ivReturn.onClick {
            finish()
        }
        rlSend.onClick {
            if (isHaveSpace()) {
                // Resetting to 0 makes sendData begin with the start handshake.
                currentIndex = 0
                // The branch is chosen by the ".mp4" suffix of the url, not by type.
                if (url.endsWith(".mp4")) {
                    editVideo()
                } else {//发送图片或者gif
                    sendByte = oneImgByte
                    // Decoding and socket I/O block, so they run off the main thread.
                    thread {
                        val path = url
                        val file = File(path)
                        val imgName = file.name
                        sendData(imgName, getBitmapSendData(path))
                    }
                }
            } else {
                RxToast.normal(getString(R.string.no_space))
            }
        }
        when (type) {
            CommonConstant.type_video -> {// 播放视频
                showPlayer(url)
            }
            CommonConstant.type_gif -> {
                Glide.with(this).asGif()
                    .load(url)
                    .into(iv)
            }
            else -> {
                //查看图片
                Glide.with(this).load(url).dontAnimate().placeholder(R.drawable.icon_image).into(iv)
            }
        }
    }

    fun editVideo() {
        thread {
            val bitmapList = ArrayList<Bitmap>()
            // Example with freeSpace of ten frames: (10 − 3) − 1 = 6, times 100 gives 600 ms, then
            // limited by the real duration; frames at 0, 100 … 600 make seven frames.
            videoDuration = getVideoDuration()
            MyLog.e("meixi", "videoDuration==${videoDuration}")
            //获取图片数据
            for (i in 0..videoDuration step 100) {
                MyLog.e("meixi", "i==${i}")
                val cutBitmap = cutVideoFrame(i)
                if (cutBitmap != null) {
                    bitmapList.add(cutBitmap)
                }
                EventBus.getDefault().postSticky(
                    EditSendEvent(
                        getString(R.string.is_cutting),
                        (if (videoDuration > 0) i * 100 / videoDuration else 100L).toInt()
                    )
                )
            }
            // One image slot per decoded frame, charged by onSendEnd.
            sendByte = bitmapList.size * oneImgByte
            val path = url//视频路径
            val file = File(path)
            // Reconnects before streaming, since onSocketErrorEvent may have closed and cleared
            // the earlier socket.
            newSendSocket?.close(socket)
            socket = newSendSocket?.connect(CommonConstant.ip, CommonConstant.port)
            val imgName = file.name
            sendData(imgName, getBitmapSendData(bitmapList))
        }
    }

    /**
     * Offset of the next unsent byte; 0 means a new transfer that starts with the handshake, and
     * it is reset to 0 after the display command.
     */
    var currentIndex = 0

    fun sendData(imgName: String, bytes: ByteArray) {
        isSending = false
        if (currentIndex == 0) {
            // The start packet carries the file name and the total byte count.
            newSendSocket?.send(
                socket, SendDataUtil.sendCommonData(
                    SendDataUtil.getStartSendData(
                        imgName, bytes.size
                    ), CommonConstant.send_start
                ), 0, SendDataUtil.getSendDataLength(
                    SendDataUtil.getStartSendData(
                        imgName, bytes.size
                    )
                )
            )//向设备发送imgName的长度和数据大小
            //表示可以继续发送数据
            while (true) {
                // Waits for reply 1; −1 posts a socket error and aborts, and any other value, or
                // none, is read again.
                val ack = newSendSocket?.receiveInt(socket)
                if (ack != null && ack == -1) {
                    EventBus.getDefault().postSticky(SocketErrorEvent())
                    return//socket出错
                }
                if (ack == null || ack != 1) {
                    continue
                }

                isSending = true
                EventBus.getDefault().postSticky(EditSendEvent(getString(R.string.is_sending), 0))
                break
            }
        }

        // Example with 2500 bytes: chunks of 1024, 1024 and 452 leave currentIndex at 1024, 2048
        // and 2500.
        while (isSending && currentIndex < bytes.size) {//分包发送数据
            // Exactly 1024 remaining bytes take the else branch, which sends the same single
            // chunk.
            if (bytes.size - currentIndex > 1024) {//如果没有发送完毕
                val bytesTemp = ByteArray(1024)
                for (i in 0 until 1024) {
                    bytesTemp[i] = bytes[currentIndex + i]
                }
                newSendSocket?.send(
                    socket,
                    SendDataUtil.sendCommonData(bytesTemp, CommonConstant.send),
                    0,
                    1024 + 7
                )
                currentIndex += 1024
            } else {//发送剩余字节
                val bytesTemp = ByteArray(bytes.size - currentIndex)
                for (i in 0 until bytes.size - currentIndex) {
                    bytesTemp[i] = bytes[currentIndex + i]
                }
                newSendSocket?.send(
                    socket,
                    SendDataUtil.sendCommonData(bytesTemp, CommonConstant.send),
                    0,
                    bytes.size - currentIndex + 7
                )
                currentIndex = bytes.size
            }
            while (true) {
                // Each chunk must get reply 2 before the next goes out; progress is taken from the
                // offset, for example 2048 of 2500 gives 81.
                val ack = newSendSocket?.receiveInt(socket)
                if (ack != null && ack == -1) {
                    EventBus.getDefault().postSticky(SocketErrorEvent())
                    return//socket出错
                }
                if (ack == null || ack != 2) {
                    continue
                }
                EventBus.getDefault().postSticky(
                    EditSendEvent(
                        getString(R.string.is_sending),
                        (currentIndex * 100 / bytes.size)
                    )
                )
                break
            }
        }
        // Also true for an empty array, which skips the chunk loop and goes straight to the end
        // packet.
        if (currentIndex >= bytes.size) {
            newSendSocket?.send(socket, SendDataUtil.sendCommonData(CommonConstant.send_end), 0, 7)//设备接收完毕
            while (true) {
                val ack = newSendSocket?.receiveInt(socket)
                if (ack != null && ack == -1) {
                    EventBus.getDefault().postSticky(SocketErrorEvent())
                    return//socket出错
                }
                // Only reply 3 moves on to the display command for imgName.
                if (ack == null || ack != 3) {
                    continue
                }
                newSendSocket?.send(
                    socket,
                    SendDataUtil.sendCommonData(
                        SendDataUtil.getDisplaySendData(imgName), CommonConstant.display
                    ),
                    0,
                    SendDataUtil.getSendDataLength(
                        SendDataUtil.getDisplaySendData(
                            imgName
                        )
                    )
                )//显示这张图片
                // This event makes onSendEnd deduct sendByte from freeSpace.
                EventBus.getDefault().postSticky(EditSendEndEvent())
                currentIndex = 0//结束标志位
                MyLog.e("meixi", "end")
                break
            }
        }
    }

    private fun initRes() {
        newSendSocket = NewSendSocket.getInstance()
        socket = newSendSocket?.socket
        // The retriever must exist before initPlayer reads metadata from it.
        mmr = FFmpegMediaMetadataRetriever()
        // info must be present, because type is read from it with a non-null assertion.
        info = intent.getSerializableExtra("info") as MainImageInfo?
        freeSpace = intent.getIntExtra("freeSpace", 0)
        url = info?.path.toString()
        type = info?.type!!
        if (type == CommonConstant.type_video) {//视频
            mPlayer.setVisible(true)
            initPlayer()
        } else {
            iv.setVisible(true)
        }
        oneImgByte = ImageUtil.getOneImgByte()
    }

    fun isHaveSpace(): Boolean {
        // Requires room for four frames, matching the three reserved and one subtracted in
        // getVideoDuration, so an accepted video always gets at least the frame at 0.
        return freeSpace >= (oneImgByte * 4)
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        /*仅仅清除视频占用的内存，本地文件不删除，*/
        mmr!!.release();
        mmr = null;
    }

    private fun getVideoDuration(): Long {
        // Integer division floors the frame count; max keeps it from going negative and min keeps
        // it within the real duration.
        return min(max(((freeSpace - (oneImgByte * 3)) / oneImgByte) - 1, 0) * 100L, videoDuration)
    }

    protected fun getVideoFrame(timeUs: Long): Bitmap? {
        //获得想要的bitmap
        return mmr!!.getFrameAtTime(timeUs * 970, FFmpegMediaMetadataRetriever.OPTION_CLOSEST)
    }

    protected fun cutVideoFrame(time: Long): Bitmap? {
        val videoFrame = getVideoFrame(time)
        // Frames are rotated by the metadata rotation; a null frame stays null and editVideo skips
        // it.
        return if (videoFrame != null) ImageUtil.rotateBitmap(orientation.toInt(), videoFrame) else null
    }

    /**
     * Closes and drops the socket so no further sending uses it, and hides any open progress
     * dialog.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public fun onSocketErrorEvent(socketErrorEvent: SocketErrorEvent) {
        hideLoading()
        progressBar?.run {
            if (isShowing) {
                dismiss()
            }
        }
        newSendSocket?.close(socket)
        socket = null
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public fun onSendEvent(sendEvent: EditSendEvent) {
        hideLoading()
        progressBar?.run {
            if (!isShowing) {
                show()
            }
            setProgress(sendEvent.progress)
            setProgressBarText(sendEvent.msg + "\r" + "\t" + sendEvent.progress + "%")
            // Collecting progress stays below 100, while cutting and sending reach exactly 100 on
            // their last step, which closes the dialog.
            if (sendEvent.progress == 100) {
                dismiss()
            }
        }
    }

    /**
     * Sticky, so an event left from an earlier send is delivered again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public fun onSendEnd(sendEndEvent: EditSendEndEvent) {
        freeSpace -= sendByte
    }

    /**
     * Any suffix other than .png, .jpg or .gif gives an empty list and so an empty byte array.
     */
    fun getBitmapSendData(path: String): ByteArray {
        val bitmapList = ArrayList<Bitmap>()
        if (path.endsWith(".png") || path.endsWith(".jpg")) {//收集单张图片
            val bitmapByPath = getBitmapByPath(path, null)
            if (bitmapByPath != null)
                bitmapList.add(bitmapByPath)
        } else if (path.endsWith(".gif")) {
            val gifDrawable = GifDrawable(path)
            for (i in 0 until gifDrawable.numberOfFrames) {
                val bitmap = gifDrawable.seekToFrameAndGet(i)
                bitmapList.add(bitmap)
            }
            gifDrawable.recycle()
        }
        return getBitmapSendData(bitmapList)
    }

    /**
     * Concatenates each frame's ImageUtil data in list order; progress peaks at (n − 1) · 100 / n,
     * so this phase never reports 100.
     */
    fun getBitmapSendData(bitmapList: List<Bitmap>): ByteArray {
        val imageSendBuf = ArrayList<Byte>()
        for (i in 0 until bitmapList.size) {
            val imageData = ImageUtil.getImageData(bitmapList.get(i))
            imageSendBuf.addAll(imageData)
            EventBus.getDefault().postSticky(
                EditSendEvent(
                    RxTool.getContext().getString(R.string.is_collecting),
                    (i * 100 / bitmapList.size)
                )
            )
        }
        return imageSendBuf.toByteArray()
    }

    /**
     * Returns null when the file is missing or decoding runs out of memory; the stream is closed
     * in finally either way.
     */
    private fun getBitmapByPath(
        filePath: String,
        opts: BitmapFactory.Options?
    ): Bitmap? {
        var fis: FileInputStream? = null
        var bitmap: Bitmap? = null
        try {
            val file = File(filePath)
            fis = FileInputStream(file)
            bitmap = BitmapFactory.decodeStream(fis, null, opts)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        } finally {
            try {
                fis?.close()
            } catch (e: Exception) {
            }
        }
        return bitmap
    }
}
