/*
 * Checks that the upload screen's photo button asks for ACTION_GET_CONTENT. A file uri returned to
 * it must be copied byte for byte into the temp folder and listed first with type 1.
 */
package com.valtavel.holoball

import android.app.Activity
import android.content.Intent
import android.net.Uri
import kotlinx.android.synthetic.main.activity_send_data.ivPhoto
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AlbumTest : BallTest() {
    @Test
    fun aPickedFileIsCopiedIntoTheFolderAndListed() {
        val upload = uploadScreen()
        val picked = TestMedia.gif(File(upload.cacheDir, "party.gif"), Color.RED, Color.BLUE)
        upload.ivPhoto.performClick()
        val album = shadowOf(upload).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.action)
        // Answers the album request as the system picker would, with the picked file's uri.
        shadowOf(upload).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The list is polled rather than checked at once, as the copy may finish later.
        waitUntil { upload.images.any { it.path.endsWith("party.gif") } }
        val copy = File(temp(upload), "party.gif")
        assertArrayEquals(picked.readBytes(), copy.readBytes())
        assertEquals(copy.path to 1, upload.images[0].path to upload.images[0].type)
    }
}
