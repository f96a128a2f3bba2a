/*
 * Turns pictures into the ball's LED data. The LED and line counts come from user preferences.
 * getOneImgByte gives one picture's size, and getImageData samples a bitmap along the lines into
 * that many bytes. The rest are bitmap helpers and an asset copy.
 */
package com.valtavel.holoball.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import com.valtavel.holoball.constant.CommonConstant
import java.io.File
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * The ball's picture data: a round picture seen as lines (spokes) of LEDs.
 */
object ImageUtil {

    fun getOneImgByte(): Int =
        UserSPUtils.getInt(CommonConstant.led_count) * UserSPUtils.getInt(CommonConstant.line_count) * 3

    /**
     * Samples the picture in polar form: line i at angle 360 * i / lines, LED j at radius (j + 0.5) / LEDs of
     * the half width from the centre; R, G, B for each LED, so one picture is getOneImgByte() bytes.
     */
    fun getImageData(bitmap: Bitmap): ArrayList<Byte> {
        val leds = UserSPUtils.getInt(CommonConstant.led_count)
        val lines = UserSPUtils.getInt(CommonConstant.line_count)
        val width = bitmap.width
        val pixels = IntArray(width * bitmap.height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmap.height)
        // The radius is half the shorter side, so a picture that isn't square is sampled only
        // within its central circle.
        val half = min(width, bitmap.height) / 2.0
        val data = ArrayList<Byte>(leds * lines * 3)
        for (i in 0 until lines) {
            val angle = Math.toRadians(360.0 * i / lines)
            for (j in 0 until leds) {
                // The + 0.5 samples the middle of each LED's ring: with 2 LEDs on a 100-pixel
                // picture the radii are 12.5 and 37.5.
                val radius = (j + 0.5) / leds * half
                // toInt truncates, so at angle 0 with radius 37.5 on width 100, x = 87.
                val x = (width / 2.0 + radius * cos(angle)).toInt()
                val y = (bitmap.height / 2.0 + radius * sin(angle)).toInt()
                val pixel = pixels[y * width + x]
                // toByte keeps the low 8 bits, so each shift yields one channel and alpha is
                // dropped; a full red channel gives -1.
                data.add((pixel shr 16).toByte())
                data.add((pixel shr 8).toByte())
                data.add(pixel.toByte())
            }
        }
        return data
    }

    fun rotateBitmap(angle: Int, bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    @JvmStatic
    fun resizeImage(bitmap: Bitmap, width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)

    @JvmStatic
    fun getBitmapByPath(path: String): Bitmap? = SendDataUtil.getBitmapByPath(path)

    fun copyAssetsFile(context: Context, assetName: String, dir: String, name: String) {
        context.assets.open(assetName).use { input ->
            File(dir, name).outputStream().use { input.copyTo(it) }
        }
    }
}
