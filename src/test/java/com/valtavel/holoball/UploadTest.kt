package com.valtavel.holoball

import android.util.Log
import android.view.View
import android.widget.EditText
import com.valtavel.holoball.bean.MainImageInfo
import com.valtavel.holoball.ui.activity.SendDataActivity
import com.valtavel.holoball.ui.widget.SendMultipleFileDialog
import com.valtavel.holoball.utils.NewSendSocket
import kotlinx.android.synthetic.main.activity_send_data.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.awt.Color
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadTest : BallTest() {
    private fun names(upload: SendDataActivity) = upload.images.map { File(it.path).name }

    private fun row(upload: SendDataActivity, name: String): View {
        waitUntil { true }
        val position = names(upload).indexOf(name)
        // The row must be laid out, or the lookup gives null and !! throws.
        return upload.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun select(upload: SendDataActivity, vararg files: String) =
        files.forEach { row(upload, it).findViewById<View>(R.id.rlContent).performClick() }

    /**
     * The last progress dialog shown, or null if no send got that far.
     */
    private fun progressDialog() = ShadowDialog.getShownDialogs().filterIsInstance<SendMultipleFileDialog>().lastOrNull()

    @Test
    fun listsSelectsRenamesAndDeletesTheTempFiles() {
        var upload = uploadScreen()
        assertEquals(setOf("sample_red.png", "sample_blue.jpg"), names(upload).toSet())
        upload.finish()
        // Set after the first opening: sample_blue.jpg, untouched, is newest, then sample_red.png
        // (1,000,000 ms), then old.png (500,000 ms).
        File(temp(upload), "sample_red.png").setLastModified(1_000_000)
        TestMedia.png(File(temp(upload), "old.png")).setLastModified(500_000)
        upload = start(SendDataActivity::class.java, upload.intent)
        assertEquals(listOf("sample_blue.jpg", "sample_red.png", "old.png"), names(upload))

        select(upload, "old.png", "sample_blue.jpg")
        // position is the selection number, 0 if unselected, in screen order: sample_blue.jpg
        // second (2), sample_red.png none, old.png first (1).
        assertEquals(listOf(2, 0, 1), upload.images.map(MainImageInfo::position))
        assertEquals("1", row(upload, "old.png").findViewById<android.widget.TextView>(R.id.tv).text)

        fun rename(name: String) {
            row(upload, "sample_red.png").findViewById<View>(R.id.llEdit).performClick()
            first<EditText>(dialog())!!.setText(name)
            click(dialog(), "Yes")
        }
        // = is a separator Ball.param splits payloads on.
        rename("a=b")
        assertEquals("Special characters are not allowed", toast())
        rename("")
        assertEquals("The name cannot be empty", toast())
        // The limit excludes the extension: 29 characters fail, 28 pass and .png stays.
        rename("x".repeat(29))
        assertEquals("The name is too long", toast())
        rename("x".repeat(28))
        assertTrue(File(temp(upload), "x".repeat(28) + ".png").exists())
        assertTrue("x".repeat(28) + ".png" in names(upload))

        // Delete takes only the selected old.png and sample_blue.jpg; the renamed file was never
        // selected.
        upload.rlDelete.performClick()
        click(dialog(), "Yes")
        assertEquals(listOf("x".repeat(28) + ".png"), temp(upload).list()!!.toList())
        assertEquals(listOf("x".repeat(28) + ".png"), names(upload))
    }

    @Test
    fun sendsAPictureAGifAndAClipOneAfterAnother() {
        var upload = uploadScreen()
        TestMedia.png(File(temp(upload), "p.png"))
        TestMedia.gif(File(temp(upload), "g.gif"), Color.RED, Color.GREEN, Color.BLUE)
        TestMedia.mp4(File(temp(upload), "v.mp4"), 10)
        upload.finish()
        upload = start(SendDataActivity::class.java, upload.intent)
        val freeSpace = ball.freeSpace
        select(upload, "v.mp4", "g.gif", "p.png")
        upload.rlSend.performClick()
        waitUntil { progressDialog()?.isShowing == true }
        waitUntil(60) { synchronized(ball) { ball.files.containsKey("p.png") } && progressDialog()?.isShowing == false }
        // 1 picture for the PNG, 3 for the three-colour GIF, 11 for the 10-frame clip: 15 in all.
        assertEquals(listOf(one, 3 * one, 11 * one), listOf("p.png", "g.gif", "v.mp4").map { ball.files[it]!!.size })
        assertEquals(freeSpace - 15 * one, ball.freeSpace)
        Thread.sleep(300)
        assertEquals("p.png", ball.playing)
        assertTrue(upload.images.none { it.isSelect })
        // the app charged each file's own size: 11 frames, one picture for the GIF, one picture
        row(upload, "p.png").findViewById<View>(R.id.ivType).performClick()
        // The preview gets the app's count, 13 down, not the ball's 15.
        assertEquals(freeSpace - 13 * one, shadowOf(upload).nextStartedActivity.getIntExtra("freeSpace", 0))
        // opened again, the screen takes the send's last (sticky) end event without a fault
        start(SendDataActivity::class.java, upload.intent)
        assertTrue(ShadowLog.getLogsForTag("EventBus").none { it.type == Log.ERROR })
    }

    @Test
    fun refusesASendWhenTheBallIsNearlyFull() {
        // One byte under four pictures' room refuses even a single picture, before any dialog.
        ball.freeSpace = 4 * one - 1
        val upload = uploadScreen()
        select(upload, "sample_red.png")
        upload.rlSend.performClick()
        assertEquals("Not enough space on the device", toast())
        assertNull(progressDialog())
    }

    /** Sends a 3-second clip with [slots] pictures' room on the ball; the bytes the ball got. */
    private fun sendLongClip(slots: Int): Int {
        ball.freeSpace = slots * one
        val upload = uploadScreen()
        TestMedia.mp4(File(temp(upload), "long.mp4"), 30)
        upload.finish()
        val again = start(SendDataActivity::class.java, upload.intent)
        select(again, "long.mp4")
        again.rlSend.performClick()
        waitUntil(30) { synchronized(ball) { ball.files.containsKey("long.mp4") } }
        return ball.files["long.mp4"]!!.size
    }

    /**
     * 9 slots give 6 frames and 4 give 1: the cut keeps three pictures' room free.
     */
    @Test
    fun aClipIsCutToTheFramesThatFitTheFreeSpace() = assertEquals(6 * one, sendLongClip(9))

    @Test
    fun fourFreeSlotsTakeOneFrameOfAClip() = assertEquals(one, sendLongClip(4))

    @Test
    fun aDroppedConnectionClosesTheDialogsAndTheSocket() {
        val upload = uploadScreen()
        // Set after the screen opened, so the ball refuses: its type-1 handler rejects any size
        // above 100 and shuts its output, ending the app's stream.
        synchronized(ball) { ball.freeSpace = 100 }
        select(upload, "sample_red.png")
        upload.rlSend.performClick()
        waitUntil { NewSendSocket.getInstance().socket == null }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        // Nothing stored: the ball keeps a file only on a complete type-3 end.
        assertTrue(ball.files.keys == setOf("demo1.jpg", "demo2.mp4"))
    }
}
