/*
 * Drives the drawing screen opened from the upload screen's tvTy button. It counts strong-red
 * pixels in the canvas bitmap to see strokes appear, undo, clear, and text add to them. Saving
 * must close the screen, list a PNG from the upload folder first and keep the same red count after
 * decoding. A last check runs the text field's bitmap and the canvas's text sizing on a side
 * thread, which must end within 10 seconds.
 */
package com.valtavel.holoball

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import com.valtavel.holoball.ui.activity.DiyImageNewActivity
import com.valtavel.holoball.ui.widget.AutoTextView
import com.valtavel.holoball.ui.widget.DiyImageView
import kotlinx.android.synthetic.main.activity_diy_image_new.*
import kotlinx.android.synthetic.main.activity_send_data.tvTy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.concurrent.thread

/**
 * Native graphics mode makes Robolectric really draw into bitmaps, which the pixel counts rely on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DiyTest : BallTest() {
    private fun stroke(view: View) {
        // One diagonal stroke from (20, 20) to (140, 140) in view coordinates: down, two moves,
        // then up.
        listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 80f, MotionEvent.ACTION_MOVE to 140f, MotionEvent.ACTION_UP to 140f)
            .forEach { (action, at) -> view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0)) }
    }

    private fun red(bitmap: Bitmap): Int {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Counts only near-pure red, so darker blended edge pixels mostly stay out of the count.
        return pixels.count { Color.red(it) > 200 && Color.green(it) < 60 && Color.blue(it) < 60 }
    }

    @Test
    fun drawsWritesAndSavesAPictureIntoTheUploadList() {
        val upload = uploadScreen()
        upload.tvTy.performClick()
        val diy = follow(upload, DiyImageNewActivity::class.java)
        val canvas = diy.diyImageView
        assertEquals(canvas.width, canvas.height)
        diy.vColorRed.performClick()
        stroke(canvas)
        assertTrue(red(canvas.bitmap) > 0)
        diy.tvUndo.performClick()
        // Undo after a single stroke must remove every red pixel.
        assertEquals(0, red(canvas.bitmap))
        stroke(canvas)
        diy.tvClear.performClick()
        assertEquals(0, red(canvas.bitmap))

        stroke(canvas)
        val strokeOnly = red(canvas.bitmap)
        diy.tvStyle2.performClick()
        diy.autoTextView.setText("HI")
        val drawn = red(canvas.bitmap)
        // The colour is still red, so style 2 text adds red pixels beyond the stroke's.
        assertTrue(drawn > strokeOnly)
        diy.tvSave.performClick()
        assertTrue(diy.isFinishing)
        val saved = File(upload.images[0].path)
        assertEquals(temp(upload), saved.parentFile)
        assertTrue(saved.name.endsWith(".png"))
        // PNG is lossless, so the decoded file must give exactly the same count.
        assertEquals(drawn, red(BitmapFactory.decodeFile(saved.path)))

        // long text in style 1 ends its sizing: 8 characters on the text field, 12 on the canvas
        val side = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY)
        val field = AutoTextView(diy).apply { layout(0, 0, 600, 600); setText("ABCDEFGH") }
        val board = DiyImageView(diy).apply { measure(side, side); layout(0, 0, 600, 600) }
        // A daemon side thread, so sizing that never ends shows as a live thread instead of
        // hanging the test run.
        val sizing = thread(isDaemon = true) { field.bitmap; board.setText("ABCDEFGHIJKL") }
        sizing.join(10_000)
        assertFalse(sizing.isAlive)
    }
}
