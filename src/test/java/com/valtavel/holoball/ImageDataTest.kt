/*
 * Checks getImageData on a 100-pixel picture with 2 LEDs and 4 lines. The inner LED at radius 12.5
 * lands in the black centre and the outer one at 37.5 in the coloured border, so each line gives
 * black and then its colour. Channels come out as signed bytes, so 255 reads as -1.
 */
package com.valtavel.holoball

import android.graphics.Bitmap
import android.graphics.Color
import com.valtavel.holoball.constant.CommonConstant
import com.valtavel.holoball.utils.ImageUtil
import com.valtavel.holoball.utils.UserSPUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageDataTest {
    @Test
    fun aPictureIsSampledAlongTheBallsLines() {
        UserSPUtils.putInt(CommonConstant.led_count, 2)
        UserSPUtils.putInt(CommonConstant.line_count, 4)
        // a black centre; red to the right, blue below, green to the left, white above
        val picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        for (x in 0 until 100) for (y in 0 until 100) picture.setPixel(x, y, when {
            x >= 75 -> Color.RED
            y >= 75 -> Color.BLUE
            x < 25 -> Color.GREEN
            y < 25 -> Color.WHITE
            else -> Color.BLACK
        })
        val black = listOf<Byte>(0, 0, 0)
        // line i points at 360 * i / 4 degrees (0 = right, 90 = down); two LEDs each, from the centre out
        assertEquals(black + listOf<Byte>(-1, 0, 0) + black + listOf<Byte>(0, 0, -1) + black + listOf<Byte>(0, -1, 0) +
                black + listOf<Byte>(-1, -1, -1), ImageUtil.getImageData(picture))
        // Both counts come from the same preferences, so the size is 2 * 4 * 3 = 24.
        assertEquals(2 * 4 * 3, ImageUtil.getOneImgByte())
    }
}
