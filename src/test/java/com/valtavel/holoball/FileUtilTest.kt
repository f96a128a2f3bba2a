package com.valtavel.holoball

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.valtavel.holoball.utils.FileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileUtilTest {
    /** The phone's media store: a content uri whose _data column names the file. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(file(uri).path)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        private fun file(uri: Uri) = File(context!!.cacheDir, uri.lastPathSegment!!)
    }

    @Test
    fun renamesCopiesAndResolvesPaths() {
        val app = RuntimeEnvironment.getApplication()
        val temp = File(app.getExternalFilesDir(null), "temp").apply { mkdirs() }
        File(temp, "a.png").writeText("A")
        assertEquals(File(temp, "b.png"), FileUtil.createFile(File(temp, "a.png").path, "b"))
        assertEquals("A" to false, File(temp, "b.png").readText() to File(temp, "a.png").exists())
        assertTrue(FileUtil.createFile(File(temp, "new.jpg").path, "made").exists())

        val outside = File(app.cacheDir, "c.mp4").apply { writeText("C") }
        assertEquals(File(temp, "c.mp4").path, FileUtil.copyFile(outside.path))
        assertEquals("C", File(temp, "c.mp4").readText())
        assertEquals(File(temp, "gone.png").path, FileUtil.copyFile(File(app.cacheDir, "gone.png").path))
        assertFalse(File(temp, "gone.png").exists())

        File(app.cacheDir, "d.gif").writeText("D")
        assertEquals(File(temp, "d.gif").path, FileUtil.getRealPathFromUri(app, Uri.fromFile(File(app.cacheDir, "d.gif")).toString()))
        Robolectric.setupContentProvider(Media::class.java, "media")
        File(app.cacheDir, "e.png").writeText("E")
        assertEquals(File(temp, "e.png").path, FileUtil.getRealPathFromUri(app, "content://media/external/images/media/e.png"))
        assertEquals("E", File(temp, "e.png").readText())
    }
}
