/*
 * Builds the byte frames and text payloads that the app sends out. Text commands (file start,
 * playing, angle, device name, Wi-Fi credentials) are formed as key=value strings. sendCommonData
 * then wraps a payload in a frame: start byte 0x7e, a four-byte little-endian payload length from
 * littleIntToByte, one type byte, the payload and end byte 0x7f. Image files are decoded into one
 * or more Bitmaps, converted by ImageUtil and concatenated, with progress posted on EventBus while
 * that runs.
 */
package com.valtavel.holoball.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.tamsiree.rxkit.RxTool
import com.valtavel.holoball.R
import com.valtavel.holoball.bean.event.SendEvent
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import org.greenrobot.eventbus.EventBus
import pl.droidsonroids.gif.GifDrawable

/**
 * 文件名: SendDataUtil
 */
object SendDataUtil {

    /**
     *   0x7e[输出数据长度][输出数据类型][输出数据]0x7f
     */
    fun sendCommonData(sendData: String, dataType: Byte): ByteArray {
        // toByteArray encodes UTF-8, so the length field counts bytes rather than characters.
        // "angle=90" is 8 bytes, giving a 15-byte frame with length bytes 08 00 00 00.
        var sdata: ByteArray = sendData.toByteArray()
        // Seven extra bytes surround the payload: one start, four length, one type and one end
        // byte.
        val bdata = ByteArray(sdata.size + 7)
        val tdata = littleIntToByte(sdata.size)
        bdata[0] = 0x7e.toByte()
        var i = 1
        tdata.forEach {
            bdata[i++] = it
        }
        bdata[5] = dataType
        i = 6
        sdata.forEach {
            bdata[i++] = it
        }
        bdata[sdata.size + 6] = 0x7f.toByte()
        MyLog.e("meixi", "sdata==${PingUtils.bytes2Hex(bdata)}")
        return bdata
    }

    /**
     *   0x7e[输出数据长度][输出数据类型][输出数据]0x7f
     */
    fun sendCommonData(dataType: Byte): ByteArray {
        // An empty payload gives the fixed 7-byte frame with a zero length field, the same as the
        // ByteArray overload with an empty array.
        return byteArrayOf(0x7e.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), dataType, 0x7f.toByte())
    }

    fun sendCommonData(sendData: ByteArray, dataType: Byte): ByteArray {
        var sdata: ByteArray = sendData
        val bdata = ByteArray(sdata.size + 7)
        val tdata = littleIntToByte(sdata.size)
        bdata[0] = 0x7e.toByte()
        var i = 1
        tdata.forEach {
            bdata[i++] = it
        }
        bdata[5] = dataType
        i = 6
        sdata.forEach {
            bdata[i++] = it
        }
        bdata[sdata.size + 6] = 0x7f.toByte()
        return bdata
    }

    fun getStartSendData(fileName: String, dataSize: Int): String {
        return "FileName=" + fileName + "&FileSize=" + dataSize
    }

    fun getDisplaySendData(fileName: String): String {
        return "playing=" + fileName
    }

    fun getAngleSendData(angle: Int): String {
        return "angle=" + angle
    }

    fun getDeviceNameSendData(name: String): String {
        return "DeviceName=" + name
    }

    fun getWifiSendData(wifiName: String, wifiPsw: String): String {
        val sendData: String = "ssid=$wifiName&password=$wifiPsw"
        MyLog.e("meixi", "result==ssid=$wifiName")
        return sendData
    }

    /**
     * Matches the size of the frame built by the String overload of sendCommonData: the payload
     * bytes plus the 7 framing bytes.
     */
    fun getSendDataLength(data: String): Int {
        return data.toByteArray().size + 7
    }

    fun getBitmapSendData(path: String): ByteArray {
        val bitmaps: ArrayList<Bitmap> = ArrayList()
        // The suffix check is case-sensitive, and only .png, .jpg and .gif are handled. Any other
        // path, or a still image that fails to decode, leaves the list empty and yields an empty
        // array.
        when {
            path.endsWith(".png") || path.endsWith(".jpg") -> {
                getBitmapByPath(path)?.let {
                    bitmaps.add(it)
                }
            }
            path.endsWith(".gif") -> {
                val gif = GifDrawable(path)
                val frames = gif.numberOfFrames
                for (it in 0 until frames) {
                    val bitmap = gif.seekToFrameAndGet(it)
                    bitmaps.add(bitmap)
                }
                // The drawable is recycled only after every frame has been read.
                gif.recycle()
            }
        }
        return getBitmapSendData(bitmaps)
    }

    fun getBitmapSendData(bitmaps: List<Bitmap>): ByteArray {
        val bitmapDatas: ArrayList<Byte> = ArrayList()
        bitmaps.forEachIndexed { index, it ->
            val bitmapData = ImageUtil.getImageData(it)
            bitmapDatas.addAll(bitmapData)
            // Progress is posted sticky, so a subscriber that registers later still receives the
            // latest value. It is computed from the index before the next image, so four images
            // report 0, 25, 50 and 75, and this method never posts 100.
            EventBus.getDefault().postSticky(SendEvent(RxTool.getContext().getString(R.string.is_collecting), index * 100 / bitmaps.size))
        }
        return bitmapDatas.toByteArray()
    }

    fun getBitmapByPath(filePath: String): Bitmap? {
        return getBitmapByPath(filePath, null)
    }

    /**
     * Returns null instead of throwing when the file is missing or decoding runs out of memory.
     * The stream is closed in every case, and errors from close are ignored. A null opts decodes
     * with BitmapFactory defaults.
     */
    private fun getBitmapByPath(filePath: String, opts: BitmapFactory.Options?): Bitmap? {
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
            if (fis != null) {
                try {
                    fis.close()
                } catch (e: Exception) {
                }
            }
        }
        return bitmap
    }

    fun littleIntToByte(i: Int): ByteArray {
        val targets = ByteArray(4)
        targets[0] = (i and 0XFF).toByte() // 最低位
        targets[1] = (i and 0XFF00 shr 8).toByte() // 次低位
        targets[2] = (i and 0XFF0000 shr 16).toByte() // 次高位
        // 0XFFFFFF.inv() masks the top byte. The shift is arithmetic, but toByte keeps only the
        // low 8 bits, so the sign does not matter. For example, 300 (0x12C) gives 2C 01 00 00.
        targets[3] = (i and 0XFFFFFF.inv() shr 24).toByte() // 最高
        return targets
    }
}
