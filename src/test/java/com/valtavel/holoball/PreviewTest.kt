/*
 * Checks the preview screen opened from an upload row's type icon: a picture is shown and sent as
 * one frame, and a clip plays in the ExoPlayer-backed player and is sent cut to the room left on
 * the ball. preview writes the file, reopens the upload screen so it lists it, and follows the
 * started EditActivity.
 */
package com.valtavel.holoball

import android.view.View
import cn.jzvd.JZMediaManager
import com.valtavel.holoball.ui.activity.EditActivity
import com.valtavel.holoball.ui.activity.SendDataActivity
import com.valtavel.holoball.utils.JZExoPlayer
import kotlinx.android.synthetic.main.activity_edit.*
import kotlinx.android.synthetic.main.activity_send_data.recyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewTest : BallTest() {
    /** The upload screen with [make] added to its folder, then the preview of that file from its row's type icon. */
    private fun preview(name: String, make: (File) -> Unit): EditActivity {
        var upload = uploadScreen()
        make(File(temp(upload), name))
        upload.finish()
        upload = start(SendDataActivity::class.java, upload.intent)
        // Three rows: the two sample files and the new one.
        waitUntil { upload.recyclerView.childCount == 3 }
        val position = upload.images.indexOfFirst { it.path.endsWith(name) }
        upload.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.ivType).performClick()
        return follow(upload, EditActivity::class.java)
    }

    @Test
    fun showsAPictureAndSendsIt() {
        val edit = preview("p.png") { TestMedia.png(it) }
        assertEquals(View.VISIBLE, edit.iv.visibility)
        // The placeholder may show first, so the wait is for a drawable not made from icon_image.
        waitUntil { edit.iv.drawable != null && shadowOf(edit.iv.drawable).createdFromResId != R.drawable.icon_image }
        edit.rlSend.performClick()
        waitUntil { synchronized(ball) { ball.playing == "p.png" } }
        assertEquals(one, ball.files["p.png"]!!.size)
    }

    @Test
    fun setsTheClipUpAndSendsItsFrames() {
        // Room for the first send's 11 frames, leaving 9.
        ball.freeSpace = 20 * one
        val edit = preview("v.mp4") { TestMedia.mp4(it, 10) }
        assertEquals(View.VISIBLE, edit.mPlayer.visibility)
        assertEquals(edit.url, edit.mPlayer.jzDataSource.currentUrl)
        assertTrue(JZMediaManager.instance().jzMediaInterface is JZExoPlayer)
        edit.rlSend.performClick()
        waitUntil(30) { synchronized(ball) { ball.playing == "v.mp4" } }
        assertEquals(11 * one, ball.files["v.mp4"]!!.size)
        // the 11 frames are charged: 9 pictures' room left cuts the clip again to 6 frames
        synchronized(ball) { ball.playing = "" }
        Thread.sleep(300)
        waitUntil { true }
        edit.rlSend.performClick()
        waitUntil(30) { synchronized(ball) { ball.playing == "v.mp4" } }
        assertEquals(6 * one, ball.files["v.mp4"]!!.size)
    }
}
